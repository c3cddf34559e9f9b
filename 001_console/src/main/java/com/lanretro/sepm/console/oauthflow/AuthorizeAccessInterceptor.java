/*
 * Gates OAuth requests before their handlers run, returning false to stop the chain.
 * Application-registration requests and client_credentials token requests must carry a
 * partner_code that OauthClientDetailManager resolves, else the client gets 400. Password and
 * authorization_code grants pass untouched. Any other request, including one with no grant_type,
 * is redirected to the install path when the current administrator counts as locked, while
 * refresh_token requests skip that check. Requests that get past the lock check record the
 * caller's remote address as the administrator's last login IP.
 */
package com.lanretro.sepm.console.oauthflow;

import com.lanretro.sepm.core.common.util.ServerUtil;
import com.lanretro.sepm.core.exception.InvalidArgumentException;
import com.lanretro.sepm.core.exception.RootException;
import com.lanretro.sepm.server.module.admin.administrator.AdminRightsContextHolder;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorManager;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorStateTO;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorTO;
import com.lanretro.sepm.server.module.oauthclient.OauthClientDetailManager;
import com.lanretro.sepm.server.module.oauthclient.OauthPartnerTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

@Service
public class AuthorizeAccessInterceptor extends HandlerInterceptorAdapter {

    private static Logger logger = LoggerFactory.getLogger(AuthorizeAccessInterceptor.class.getName());

    private static String SEPM_INSTALL_URL = "/sepm";

    private static final String PATTERN_OAUTH_APPLICATION = "/oauth/application";
    private static final String PATTERN_OAUTH_TOKEN = "/oauth/token";
    private static final String PARAM_GRANT_TYPE = "grant_type";
    private static final String PARAM_PARTNER_CODE = "partner_code";
    private static final String PARAM_GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
    private static final String PARAM_GRANT_TYPE_PASSWORD = "password";
    private static final String PARAM_GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    private static final String PARAM_GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";

    @Autowired
    private AdministratorManager adminManager;

    @Autowired
    private OauthClientDetailManager clientDetailMgr;

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        boolean continueToNextInterceptor = true;

        // Lowercasing makes the path match case-insensitive; indexOf > 0 needs the pattern after
        // the first character, so '/sepm/oauth/token' matches at index 5 while a path beginning
        // with '/oauth/token' gives 0 and does not.
        String uri = request.getRequestURI().toLowerCase();
        String grantType = request.getParameter(PARAM_GRANT_TYPE);

        if (uri.indexOf(PATTERN_OAUTH_APPLICATION) > 0 || (uri.indexOf(PATTERN_OAUTH_TOKEN) > 0 && PARAM_GRANT_TYPE_CLIENT_CREDENTIALS.equals(grantType))) {
			// check if partner code is valid
			if (isValidPartnerCode(request, uri)) {
				continueToNextInterceptor = true;
			} else {
				logger.error("invalid partner code");
				// Ends the request with a 400 and no body; returning false keeps the handler from
				// running.
				response.sendError(HttpStatus.BAD_REQUEST.value());
				continueToNextInterceptor = false;
			}
		} else {
			// password and authorization_code grant requests go on to the next interceptor for authentication
			if (!PARAM_GRANT_TYPE_PASSWORD.equals(grantType) && !PARAM_GRANT_TYPE_AUTHORIZATION_CODE.equals(grantType)) {
				// A null grant_type falls here and is lock-checked like any unknown grant.
				if (!PARAM_GRANT_TYPE_REFRESH_TOKEN.equals(grantType) && isAdminLocked()) {
					logger.debug("admin is locked out");

					response.sendRedirect(SEPM_INSTALL_URL);
					continueToNextInterceptor = false;
				} else {
					// Set admin's last login IP into AdministratorState.
					AdministratorTO admin = AdminRightsContextHolder.getCurrentAdmin();
					// The state object is changed in place on the admin from the context holder;
					// no call here stores it.
					if(admin != null && admin.getAdminState()!= null) {
						admin.getAdminState().setLastLoginIP(request.getRemoteAddr());
					}
				}
			} else {
				continueToNextInterceptor = true;
			}
		}

        return continueToNextInterceptor;
    }

    /**
     * Counts as locked whenever no current admin, id or domain is known, or no stored state
     * exists; only a stored state's lock flag can report unlocked.
     */
    private boolean isAdminLocked() throws RootException {
        AdministratorTO admin = AdminRightsContextHolder.getCurrentAdmin();
        if (admin != null && admin.getId() != null && admin.getDomainId() != null) {
            AdministratorStateTO administratorStateTO = adminManager.retrieveAdministratorState(admin.getId(), admin.getDomainId());
            if (administratorStateTO == null) {
                return true;
            } else {
                return administratorStateTO.isLockStatus();
            }
        }
        return true;
    }

	/**
	 * A blank code is rejected without a lookup; an InvalidArgumentException from the lookup is
	 * logged and counts as invalid, while other exceptions propagate out of preHandle.
	 */
	private boolean isValidPartnerCode(HttpServletRequest request, String uri) {
		boolean valid = false;

		String partnerCode = request.getParameter(PARAM_PARTNER_CODE);
		if (!StringUtils.isBlank(partnerCode)) {
			try {
				OauthPartnerTO partnerTO = clientDetailMgr.getPartnerDetails(partnerCode);
				if (partnerTO != null) {
					valid = true;
				}
			} catch (InvalidArgumentException e) {
				logger.error("Unable to retrieve partner code" + ServerUtil.getStackTrace(e));
			}
	}
		return valid;
	}

}
