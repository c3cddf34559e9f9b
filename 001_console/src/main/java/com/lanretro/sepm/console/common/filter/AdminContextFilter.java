/*
 * Sets the per-request admin rights context from the Spring Security authentication, then passes
 * the request down the filter chain. Each request first clears AdminRightsContextHolder, then
 * picks a source by authentication kind. A SecurityUserDetails principal supplies its admin user
 * directly. A client-only OAuth2 token maps its client id to an impersonated admin through
 * LoginManager. An approved user OAuth2 token looks up the admin from the principal's user and
 * domain names. A missing or unauthenticated token, or a failed lookup, ends the request with a
 * ServletException; other principals pass through with no context set.
 */
package com.lanretro.sepm.console.common.filter;

import com.lanretro.sepm.core.common.util.StringUtil;
import com.lanretro.sepm.core.exception.RootException;
import com.lanretro.sepm.server.module.admin.administrator.AdminRightsContextHolder;
import com.lanretro.sepm.server.module.common.security.SecurityUserDetails;
import com.lanretro.sepm.server.module.login.LoginManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.AuthorizationRequest;
import org.springframework.security.oauth2.provider.OAuth2Authentication;

public class AdminContextFilter implements Filter {
    /**
     * True unless the filter's init parameter "enabled" equals "false" in any letter case; when
     * false, doFilter passes requests on untouched.
     */
    private boolean enabled = true;
    private Log log = LogFactory.getLog(AdminContextFilter.class);

    @Autowired
    private LoginManager loginMgr;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        String value = filterConfig.getInitParameter("enabled");
        if("false".equalsIgnoreCase(value)){
            enabled = false;
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
                         FilterChain filterChain) throws IOException, ServletException {

        if(enabled) {
            // clear admin context
            log.debug("clearing admincontext for sepm user");
            // Cleared before any check so that a context set earlier on this holder does not
            // remain when a branch below sets none, as for anonymous or unapproved requests.
            AdminRightsContextHolder.clearContext();
            // set admin context
            Authentication auth = SecurityContextHolder.getContext().getAuthentication();
            if(auth == null || !auth.isAuthenticated()){
                throw new ServletException("null auth token or auth token is not in authenticated state");
            }

            Object principal = auth.getPrincipal();

            if(principal instanceof SecurityUserDetails){
                SecurityUserDetails user = (SecurityUserDetails) principal;
                log.debug("setting admincontext for sepm user");
                AdminRightsContextHolder.setContext(user.getAdminUser());
            } else if(auth instanceof OAuth2Authentication && ((OAuth2Authentication)auth).isClientOnly()){
                // For a client-only OAuth2 token the principal is cast to String and taken as the
                // client id.
                String clientId = (String)principal;
                //client scenario where there is no user or subject associated with the context;
                log.debug("Assigning a user context for a client_credentials access_token");
                try{
                    AdminRightsContextHolder.setContext(loginMgr.getAdminImpersonatorForClientId(clientId));
                } catch(RootException e){
                    String msg = "Unable to impersonate an administrator for a trusted client - id:"+clientId;
                    log.error(msg);
                    // The RootException is logged and replaced; its message and cause are not
                    // carried into the ServletException.
                    throw new ServletException(msg);
                }
            } else if(auth instanceof OAuth2Authentication && !((OAuth2Authentication)auth).isClientOnly()){
                OAuth2Authentication authentication = (OAuth2Authentication)auth;

                AuthorizationRequest authorizationRequest = authentication.getAuthorizationRequest();

                 // An unapproved authorization request sets no context, and the request still
                 // continues down the chain with the context cleared.
                 if (authorizationRequest.isApproved()) {
                    //OAuth2-Password grant type flow
                    log.debug("Assigning a user context for the password grant type authentication");
                     try{
                        String principalValue = principal.toString();
                        // Both names are derived by StringUtil from the principal's string form
                        // and passed to getAdminDetails.
                        String userName = StringUtil.extractUserName(principalValue);
                        String domainName = StringUtil.extractDomainName(principalValue);
                        AdminRightsContextHolder.setContext(loginMgr.getAdminDetails(userName, domainName));
                      } catch(RootException e){
                        String msg = "Unable to set the context for admin"+ principal.toString();
                        log.error(msg);
                        throw new ServletException(msg);
                     }
                  }
            } else {
                if (principal == null){
                    throw new ServletException("null principal returned for authenticated spring security token");
                }
                log.info("user info is probably anonymous,  skipping admincontext setting");
            }
        }

        // Reached by every path that does not throw, including when the filter is disabled.
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void destroy() {
        // empty intentionally
    }
}
