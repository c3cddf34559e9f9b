/*
 * Drives the console's client-application pages through MockMvc with a logged-in session, and
 * checks both the HTTP outcome and the stored state through clientDetailMgr. Form errors forward
 * back to the list view with messages under errorMessages, while successful changes redirect to
 * the list URL. Each method builds on its own earlier requests, so their order matters.
 */
package com.lanretro.sepm.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.lanretro.sepm.server.module.oauthclient.OauthClientDetailTO;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;

public class ClientAppConsoleTest extends ConsoleWebTestBase {
    /**
     * This is the redirect target after a successful change; unlike the servlet paths passed to
     * at(), it includes the /sepm context path.
     */
    private static final String LIST = "/sepm/oauth/viewClientApps.do";

    @Test
    public void addRejectsBlankAndDuplicateNames() throws Exception {
        MockHttpSession session = loggedIn();
        // A name of only whitespace counts as empty, so the form is shown again with the
        // empty-name message and nothing is saved.
        mvc.perform(at(HttpMethod.POST, "/oauth/saveClientApp.do").session(session).param("appName", "  "))
                .andExpect(forwardedUrl(LIST_VIEW)).andExpect(model().attribute("errorMessages", message("error.oauth.clientapp.emptyappname")));
        mvc.perform(at(HttpMethod.POST, "/oauth/saveClientApp.do").session(session).param("appName", "Console App"))
                .andExpect(redirectedUrl(LIST));
        OauthClientDetailTO app = clientDetailMgr.getClientDetailByAppName("Console App");
        assertTrue(app.getEnabled());
        // Even with surrounding spaces, this name collides with "Console App", so names are
        // compared after trimming.
        mvc.perform(at(HttpMethod.POST, "/oauth/saveClientApp.do").session(session).param("appName", " Console App "))
                .andExpect(forwardedUrl(LIST_VIEW)).andExpect(model().attribute("errorMessages", message("error.oauth.clientapp.duplicateappname")));
        mvc.perform(at(HttpMethod.GET, "/oauth/viewClientApps.do").session(session))
                .andExpect(forwardedUrl(LIST_VIEW)).andExpect(model().attribute("clientApps", clientDetailMgr.getClientDetails()));
    }

    @Test
    public void disableEnableDeleteSelected() throws Exception {
        MockHttpSession session = loggedIn();
        // With no selectedApps parameter, each bulk operation fails with its own message key built
        // from the operation name, for example error.oauth.clientapp.delete.
        for (String op : new String[] {"delete", "enable", "disable"}) {
            mvc.perform(at(HttpMethod.POST, "/oauth/" + op + "ClientApps.do").session(session))
                    .andExpect(forwardedUrl(LIST_VIEW)).andExpect(model().attribute("errorMessages", message("error.oauth.clientapp." + op)));
        }
        mvc.perform(at(HttpMethod.POST, "/oauth/saveClientApp.do").session(session).param("appName", "Selected App"));
        String id = clientDetailMgr.getClientDetailByAppName("Selected App").getClientId();
        mvc.perform(at(HttpMethod.POST, "/oauth/disableClientApps.do").session(session).param("selectedApps", id)).andExpect(redirectedUrl(LIST));
        assertFalse(clientDetailMgr.getClientDetail(id).getEnabled());
        mvc.perform(at(HttpMethod.POST, "/oauth/enableClientApps.do").session(session).param("selectedApps", id)).andExpect(redirectedUrl(LIST));
        assertTrue(clientDetailMgr.getClientDetail(id).getEnabled());
        // Delete runs last because the id no longer resolves afterwards; getClientDetail then
        // returns null.
        mvc.perform(at(HttpMethod.POST, "/oauth/deleteClientApps.do").session(session).param("selectedApps", id)).andExpect(redirectedUrl(LIST));
        assertNull(clientDetailMgr.getClientDetail(id));
    }
}
