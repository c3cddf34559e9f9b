/*
 * When a handler finishes a request carrying user_oauth_approval, whichever way the user answered,
 * the login state ends: any existing HTTP session is invalidated and the Spring Security context
 * of the current thread is cleared, so the next request starts unauthenticated.
 */
package com.lanretro.sepm.console.oauthflow;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class AccessConfirmInterceptor extends HandlerInterceptorAdapter {

    private static Logger logger = LoggerFactory.getLogger(AccessConfirmInterceptor.class.getName());

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        //if user approves or rejects, clear session and security context.
        if(isAccessConfirmPage(request)) {
            logger.debug("clearing http session and spring security context");
            // Passing false returns null instead of creating a session just to discard it.
            HttpSession session = request.getSession(false);
            if(session != null) {
                session.invalidate();
            }
            SecurityContextHolder.clearContext();
        }
    }

    private static boolean isAccessConfirmPage(HttpServletRequest request) {
        boolean result = false;

        // Only presence is tested; an empty value still counts.
        if(request.getParameter("user_oauth_approval")!=null) {
            result = true;
        }

        return result;
    }
}
