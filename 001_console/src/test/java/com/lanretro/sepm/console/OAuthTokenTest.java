/*
 * Obtains tokens from /oauth/token for approved partner clients with the client_credentials,
 * password, refresh_token and authorization_code grants, then uses them as bearer headers on
 * console admin URLs. The client id and secret travel as request parameters. A token counts as
 * accepted when a page forwards to the list view or a save redirects to the list URL; a bad token
 * or a disabled client gives 401.
 */
package com.lanretro.sepm.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** The token endpoint, the approval page, and bearer tokens on the console's admin URLs. */
public class OAuthTokenTest extends ConsoleWebTestBase {
    /**
     * The authorization code is sent to this redirect URI, and the same value must be sent again
     * when the code is exchanged.
     */
    private static final String REDIRECT = "http://client.example/cb";

    @Test
    public void clientCredentialsNeedsPartnerCodeAndActsForThePartnersAdmin() throws Exception {
        String[] client = approvedPartnerClient("Trusted App");
        // The same client and secret fail with 400 until partner_code is added.
        mvc.perform(token(client, "client_credentials")).andExpect(status().isBadRequest());
        String access = (String) tokenBody(token(client, "client_credentials").param("partner_code", PARTNER)).get("access_token");
        // createClient needs the administrator AdminContextFilter sets for the token.
        mvc.perform(bearer(access, "/oauth/saveClientApp.do").param("appName", "Made By Token"))
                .andExpect(redirectedUrl("/sepm/oauth/viewClientApps.do"));
        // The saved app records admin as its creator, which shows the token acted for the
        // partner's administrator.
        assertEquals("admin", clientDetailMgr.getClientDetailByAppName("Made By Token").getAdminUserName());
    }

    @Test
    public void passwordAndRefreshTokensReachAdminUrls() throws Exception {
        String[] client = approvedPartnerClient("Password App");
        // User names take the form user@domain; a wrong password gives 400 from the token
        // endpoint, not 401.
        mvc.perform(token(client, "password").param("username", "admin@Default").param("password", "wrong"))
                .andExpect(status().isBadRequest());
        Map<String, Object> issued = tokenBody(token(client, "password").param("username", "admin@Default").param("password", "admin"));
        mvc.perform(bearer((String) issued.get("access_token"), "/oauth/viewClientApps.do")).andExpect(forwardedUrl(LIST_VIEW));
        Map<String, Object> refreshed = tokenBody(token(client, "refresh_token").param("refresh_token", (String) issued.get("refresh_token")));
        mvc.perform(bearer((String) refreshed.get("access_token"), "/oauth/viewClientApps.do")).andExpect(forwardedUrl(LIST_VIEW));
        mvc.perform(bearer("not-a-token", "/oauth/viewClientApps.do")).andExpect(status().isUnauthorized());
    }

    @Test
    public void authorizationCodeFlowEndsTheSession() throws Exception {
        String[] client = approvedPartnerClient("Code App");
        MockHttpSession session = loggedIn();
        mvc.perform(at(HttpMethod.GET, "/oauth/authorize?response_type=code&client_id=" + client[0] + "&redirect_uri=" + REDIRECT)
                .session(session)).andExpect(forwardedUrl("/oauth/confirm_access"));
        String location = mvc.perform(at(HttpMethod.POST, "/oauth/authorize").param("user_oauth_approval", "true").session(session))
                .andReturn().getResponse().getRedirectedUrl();
        assertTrue(location, location.startsWith(REDIRECT + "?code="));
        // Once the code is handed out, the console session is invalid, so the admin must log in
        // again to use the console.
        assertTrue(session.isInvalid());

        Map<String, Object> issued = tokenBody(token(client, "authorization_code")
                .param("code", location.substring(location.indexOf("code=") + 5)).param("redirect_uri", REDIRECT));
        mvc.perform(bearer((String) issued.get("access_token"), "/oauth/viewClientApps.do")).andExpect(forwardedUrl(LIST_VIEW));
    }

    @Test
    public void disabledClientGetsNoToken() throws Exception {
        String[] client = approvedPartnerClient("Disabled App");
        clientDetailMgr.disableClients(new String[] {client[0]});
        mvc.perform(token(client, "password").param("username", "admin").param("password", "admin"))
                .andExpect(status().isUnauthorized());
    }

    /**
     * Builds a token request with grant type, client id and secret; callers add the parameters
     * each grant needs.
     */
    private static MockHttpServletRequestBuilder token(String[] client, String grantType) {
        return at(HttpMethod.POST, "/oauth/token").param("grant_type", grantType)
                .param("client_id", client[0]).param("client_secret", client[1]);
    }

    private Map<String, Object> tokenBody(MockHttpServletRequestBuilder request) throws Exception {
        return body(mvc.perform(request).andExpect(status().isOk()).andReturn());
    }

    /**
     * Always sends a POST, so read-only pages such as the list are also reached by POST here.
     */
    private static MockHttpServletRequestBuilder bearer(String accessToken, String url) {
        return at(HttpMethod.POST, url).header("Authorization", "Bearer " + accessToken);
    }
}
