package com.lanretro.sepm.console.login;

import com.lanretro.sepm.console.common.ControllerHelper;
import com.lanretro.sepm.core.exception.AuthorizationException;
import com.lanretro.sepm.core.exception.RootException;
import com.lanretro.sepm.core.exception.UserNotFoundException;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorTO;
import com.lanretro.slic.LicenseManager;
import com.lanretro.sepm.server.module.common.security.SecurityUserDetails;
import com.lanretro.sepm.server.module.login.LoginManager;

import java.net.URL;
import java.util.Collection;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.web.authentication.session.SessionAuthenticationStrategy;
import org.springframework.security.web.authentication.session.SessionFixationProtectionStrategy;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Form login and logout for the RMM login page. It stores the admin both as the session user and
 * in the Spring Security context.
 */
@Controller
public class RMMLoginController {
    public static final String LOGIN_PAGE = "/login/login_rmm";
    public static final String LOGIN_REDIRECT_PAGE = "redirect:/viewLoginRMM.do";

    public static final String DEFAULT_PAGE = "redirect:/oauth/viewClientApps.do";

    static final String ADMINISTRATOR = "adminTO";

    private static Logger logger = LoggerFactory.getLogger(RMMLoginController.class.getName());

    private static final String ERROR_MESSAGE_KEY_ERROR_LOGIN = "error.login";
    private static final String ERROR_MESSAGE_KEY_ADMIN_LOCKED = "error.login.adminLocked";

    public String errorPage = LOGIN_PAGE;

    @Autowired
    private LoginManager loginMgr;
    @Autowired
    private LicenseManager licenseMgr;

    private RequestCache requestCache = new HttpSessionRequestCache();
    private SessionAuthenticationStrategy sessionStrategy = new SessionFixationProtectionStrategy();

    /**
     * Handles the viewLogin event.
     *
     * @param model the model object
     * @return String
     */
    @RequestMapping("/viewLoginRMM")
    public String viewLogin(final ModelMap model, final HttpServletRequest request) {

        String licenseType = licenseMgr.getProductType();

        // Kept in the servlet context, so one value is shared by all sessions and is refreshed
        // whenever the login page is viewed.
        request.getSession().getServletContext().setAttribute("LICENSE_TYPE", licenseType);

        return LOGIN_PAGE;
    }

    /**
     * Handles the login event.
     *
     * @param adminTO       the administrator to be logged in
     * @param bindingResult the binding result
     * @param response      the ServletResponse
     * @param model         the model object
     * @return String
     */
    @RequestMapping("/loginRMM")
    public String login(@ModelAttribute(ADMINISTRATOR) AdministratorTO adminTO,
                        BindingResult bindingResult, HttpServletResponse response, ModelMap model,
                        HttpServletRequest request) throws RootException {

        // Must run before authenticating, because the trim() calls below rely on userName and
        // password being non-null.
        new LoginValidator().validate(adminTO, bindingResult);
        if (bindingResult.hasErrors()) {
            return LOGIN_PAGE;
        }

        AdministratorTO authenticatedAdmin = null;
        try {
            authenticatedAdmin =
                    loginMgr
                            .authenticateAdmin(adminTO.getUserName().trim(),
                                    adminTO.getPassword().trim(), adminTO.getDomainName());

        } catch (UserNotFoundException unfe) {
            logger.error("User not found!", unfe);
            ControllerHelper.addBindingError(ADMINISTRATOR, ERROR_MESSAGE_KEY_ERROR_LOGIN, bindingResult, request);
            return LOGIN_PAGE;
        } catch (AuthorizationException aue) {
            logger.error("Login failed!", aue);
            // A lockout is recognised only by the exception message equal to the lockout key. Only
            // then is the user name passed as the message argument.
            if(aue.getMessage().equals(ERROR_MESSAGE_KEY_ADMIN_LOCKED)) {
                Object [] objs = {adminTO.getUserName()};
                ControllerHelper.addBindingError(ADMINISTRATOR, "", ERROR_MESSAGE_KEY_ADMIN_LOCKED, bindingResult, request, objs);
            } else {
                ControllerHelper.addBindingError(ADMINISTRATOR, ERROR_MESSAGE_KEY_ERROR_LOGIN, bindingResult, request);
            }
            return LOGIN_PAGE;
        }

        // A null result is reported with the same generic message as an unknown user.
        if(authenticatedAdmin == null){
            ControllerHelper.addBindingError(ADMINISTRATOR, ERROR_MESSAGE_KEY_ERROR_LOGIN, bindingResult, request);
            return LOGIN_PAGE;
        }

        logger.debug("Admin successfully logged in: " + authenticatedAdmin.getUserName());

        // The session user is set before the security context. The trimmed password is kept as the
        // token's credentials.
        ControllerHelper.setSessionUser(request, authenticatedAdmin);

        updateSpringSecurityContext(authenticatedAdmin, adminTO.getPassword().trim(), request, response);

        // A saved oauth or ws request takes priority over the default page, and the model is then
        // left without the admin.
        String redirectUrl = handleSavedRequest(response, model, request);
        if (redirectUrl != null) {
            return redirectUrl;
        }

        model.addAttribute(ADMINISTRATOR, authenticatedAdmin);

        return DEFAULT_PAGE;
    }

    /**
     * Handles logout event.
     *
     * @param response the ServletResponse
     * @param model    the model object
     * @return String
     */
    @RequestMapping("/logoutRMM")
    public String logout(HttpServletResponse response, ModelMap model, HttpServletRequest request) {
        // Removes the session user and clears the security context (the security filter then drops
        // its session copy), so the login ends; then redirects to the login view.
        ControllerHelper.resetSessionUser(request);
        SecurityContextHolder.clearContext();
        return LOGIN_REDIRECT_PAGE;
    }

    /**
     * Grants just ROLE_ADMIN. The principal is a SecurityUserDetails, which is the first branch
     * AdminContextFilter checks.
     */
    private void updateSpringSecurityContext(AdministratorTO authenticatedAdmin, String password, HttpServletRequest request,
                                             HttpServletResponse response){
        Collection<SimpleGrantedAuthority> authorities = new HashSet<SimpleGrantedAuthority>();
        authorities.add(new SimpleGrantedAuthority("ROLE_ADMIN"));
        UserDetails user = new SecurityUserDetails(authenticatedAdmin, authorities);
        Authentication auth = new UsernamePasswordAuthenticationToken(user, password, user.getAuthorities());

        // The holder covers only the current thread. The copy stored in the session under
        // "SPRING_SECURITY_CONTEXT" is what later requests pick up.
        SecurityContextHolder.getContext().setAuthentication(auth);

        // A session from before the login is replaced by a new one with its attributes, so that a
        // session id known before the login does not become the admin's.
        sessionStrategy.onAuthentication(auth, request, response);

        // add the context to session
        request.getSession().setAttribute("SPRING_SECURITY_CONTEXT", SecurityContextHolder.getContext());
    }

    /**
     * Whenever a non-authenticated user tries to access a resource that requires login, spring security
     * stores the requested url before forwarding the user to the login view. After a successful login,
     * only saved requests for oauth or web service urls are redirected to; otherwise no redirect url is
     * returned.
     *
     * @param response
     * @param model
     * @param request
     * @return a redirect url, or null
     */
    private String handleSavedRequest(HttpServletResponse response, ModelMap model, HttpServletRequest request) {

        // Removed so that an earlier failed attempt's exception no longer sits in the session
        // after a successful login.
        request.getSession().removeAttribute("SPRING_SECURITY_LAST_EXCEPTION");
        // get the saved request stored by spring security before admin was forwarded to login
        SavedRequest savedRequest = requestCache.getRequest(request, response);

        if (savedRequest != null) {

            String targetUrlStr = savedRequest.getRedirectUrl();
            // Stays "" when the URL can't be parsed, and then no redirect is made.
            String urlPath = "";

            // retrieve the path of the target url, excluding host and port
            try {
                urlPath = new URL(targetUrlStr).getPath();
            } catch (Exception e) {
                logger.warn("requested redirect url can't be converted into a valid url:" + targetUrlStr);
            }

            if (urlPath.startsWith("/sepm/oauth/") || urlPath.startsWith("/sepm/ws/")) {

                logger.debug("Redirecting saved requests that contains oauth related Url: " + targetUrlStr);

                // clearing model so that only the redirect url is used
                model.clear();

                return "redirect:" + targetUrlStr;
            }
        }
        return null;
    }
}
