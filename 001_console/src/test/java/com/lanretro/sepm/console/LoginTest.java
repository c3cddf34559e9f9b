/*
 * Covers the console login flow: the login page, field validation, bad credentials, session
 * replacement on success, resuming a saved OAuth request, logout and lockout. Errors are read from
 * the adminTO binding result in the model, and success shows up as a redirect plus a loggedInUser
 * session attribute. The lockout test changes the administrator's stored state, so it marks the
 * context dirty for the tests after it.
 */
package com.lanretro.sepm.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.lanretro.slic.LicenseManager;

import java.text.MessageFormat;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.validation.BindingResult;

public class LoginTest extends ConsoleWebTestBase {
    private static final String LOGIN_VIEW = "/WEB-INF/jsp/login/login_rmm.jsp";

    @Test
    public void viewLoginPageStoresTheLicenseType() throws Exception {
        // A stale value is seeded first, so the assertion proves the page overwrites it with the
        // license manager's product type.
        wac.getServletContext().setAttribute("LICENSE_TYPE", "stale");
        mvc.perform(at(HttpMethod.GET, "/viewLoginRMM.do")).andExpect(forwardedUrl(LOGIN_VIEW));
        assertEquals(wac.getBean(LicenseManager.class).getProductType(), wac.getServletContext().getAttribute("LICENSE_TYPE"));
    }

    @Test
    public void blankFieldsAreFieldErrors() throws Exception {
        // A user name of only whitespace counts as blank, just like the empty password.
        mvc.perform(at(HttpMethod.POST, "/loginRMM.do").param("userName", " ").param("password", ""))
                .andExpect(forwardedUrl(LOGIN_VIEW)).andExpect(model().attributeHasFieldErrors("adminTO", "userName", "password"));
    }

    @Test
    public void unknownUserAndWrongPasswordThenSuccess() throws Exception {
        // An unknown user and a wrong password must give the same message, error.login.
        MvcResult unknown = mvc.perform(at(HttpMethod.POST, "/loginRMM.do").param("userName", "nobody").param("password", "admin"))
                .andExpect(forwardedUrl(LOGIN_VIEW)).andReturn();
        assertEquals(message("error.login"), loginError(unknown));
        MockHttpSession session = new MockHttpSession();
        assertEquals(message("error.login"), loginError(login(session, "wrong")));
        assertNull(session.getAttribute("loggedInUser"));

        MvcResult success = login(session, "admin");
        assertEquals("/sepm/oauth/viewClientApps.do", success.getResponse().getRedirectedUrl());
        // The session after the login is a different object from session, and requests on session
        // stay anonymous below.
        MockHttpSession loggedIn = (MockHttpSession) success.getRequest().getSession(false);
        assertNotNull(loggedIn.getAttribute("loggedInUser"));
        mvc.perform(at(HttpMethod.GET, "/oauth/viewClientApps.do").session(loggedIn)).andExpect(forwardedUrl(LIST_VIEW));
        // the session from before the login does not become the admin's
        mvc.perform(at(HttpMethod.GET, "/oauth/viewClientApps.do").session(session)).andExpect(redirectEndsWith("/sepm/viewLoginRMM.do"));
    }

    @Test
    public void consolePageNeedsLoginAndSavedOauthRequestIsResumed() throws Exception {
        MockHttpSession session = new MockHttpSession();
        mvc.perform(at(HttpMethod.GET, "/oauth/viewClientApps.do").session(session)).andExpect(redirectEndsWith("/sepm/viewLoginRMM.do"));
        String authorize = "/oauth/authorize?response_type=code&client_id=someone";
        mvc.perform(at(HttpMethod.GET, authorize).session(session)).andExpect(redirectEndsWith("/sepm/viewLoginRMM.do"));
        assertEquals("http://localhost/sepm" + authorize, login(session, "admin").getResponse().getRedirectedUrl());
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        MockHttpSession session = loggedIn();
        mvc.perform(at(HttpMethod.GET, "/logoutRMM.do").session(session)).andExpect(redirectedUrl("/sepm/viewLoginRMM.do"));
        assertNull(session.getAttribute("loggedInUser"));
        mvc.perform(at(HttpMethod.GET, "/oauth/viewClientApps.do").session(session)).andExpect(redirectEndsWith("/sepm/viewLoginRMM.do"));
    }

    @Test
    @DirtiesContext
    public void failedLoginsLockTheAdministratorWhoIsThenSentToSepm() throws Exception {
        MockHttpSession session = loggedIn();
        // Three wrong passwords lock admin; using fresh sessions shows the count belongs to the
        // administrator, not to the session.
        for (int i = 0; i < 3; i++) {
            login(new MockHttpSession(), "wrong");
        }
        String locked = MessageFormat.format(message("error.login.adminLocked"), "admin");
        assertEquals(locked, loginError(login(new MockHttpSession(), "admin")));
        // After the lock, the already logged-in session is sent to /sepm instead of the login
        // page.
        mvc.perform(at(HttpMethod.GET, "/oauth/viewClientApps.do").session(session)).andExpect(redirectedUrl("/sepm"));
    }

    private static String loginError(MvcResult result) {
        // Spring stores a form's BindingResult under MODEL_KEY_PREFIX plus the attribute name;
        // only the first error is read.
        BindingResult errors = (BindingResult) result.getModelAndView().getModel().get(BindingResult.MODEL_KEY_PREFIX + "adminTO");
        return errors.getAllErrors().get(0).getDefaultMessage();
    }
}
