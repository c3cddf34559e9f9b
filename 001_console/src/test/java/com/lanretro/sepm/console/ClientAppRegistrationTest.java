/*
 * Exercises the JSON partner API: registration, status lookup, activation-code renewal and
 * approval, each with the partner code in the query. The expected statuses are 400 for a missing
 * or unknown code or a blank name, 201 on creation, 409 for a duplicate name, 403 for a wrong
 * secret or stale code, and 404 when an unknown client is looked up. An application stays PENDING
 * until it is approved with both its secret and its current activation code.
 */
package com.lanretro.sepm.console;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.junit.Test;
import org.springframework.http.HttpMethod;
import org.springframework.test.web.servlet.ResultMatcher;

/** The JSON calls partners make, open to anyone with a valid partner code. */
public class ClientAppRegistrationTest extends ConsoleWebTestBase {
    private static final String PARTNER_QUERY = "?partner_code=" + PARTNER;

    @Test
    public void registerRefusesBadPartnerCodeAndInvalidBody() throws Exception {
        String body = "{\"application_name\":\"Refused\"}";
        // None of the refused requests may leave a record; the name lookup below checks this.
        mvc.perform(json(HttpMethod.POST, "/oauth/application?partner_code=NOPE", body)).andExpect(status().isBadRequest());
        mvc.perform(json(HttpMethod.POST, "/oauth/application", body)).andExpect(status().isBadRequest());
        mvc.perform(json(HttpMethod.POST, "/oauth/application" + PARTNER_QUERY, "{\"application_name\":\"  \"}")).andExpect(status().isBadRequest());
        assertEquals(null, clientDetailMgr.getClientDetailByAppName("Refused"));
    }

    @Test
    public void registerIsPendingUntilApprovedWithSecretAndCurrentCode() throws Exception {
        Map<String, Object> created = body(mvc.perform(json(HttpMethod.POST, "/oauth/application" + PARTNER_QUERY,
                "{\"application_name\":\" Partner App \"}")).andExpect(status().isCreated()).andReturn());
        assertEquals("PENDING", created.get("status"));
        String id = (String) created.get("client_id");
        String secret = (String) created.get("client_secret");
        // The padded name registered above collides with this unpadded one, so the stored name is
        // compared after trimming.
        mvc.perform(json(HttpMethod.POST, "/oauth/application" + PARTNER_QUERY, "{\"application_name\":\"Partner App\"}"))
                .andExpect(status().isConflict());
        expectStatus(id, "PENDING");

        String oldCode = clientDetailMgr.getClientDetail(id).getActivationCode();
        // Requesting activation replaces the code, so the saved oldCode is refused next even with
        // the right secret.
        mvc.perform(json(HttpMethod.POST, "/oauth/application/" + id + "/activation" + PARTNER_QUERY, "{}")).andExpect(status().isOk());
        approve(id, secret, oldCode, status().isForbidden());
        approve(id, "wrong", clientDetailMgr.getClientDetail(id).getActivationCode(), status().isForbidden());
        expectStatus(id, "PENDING");
        approve(id, secret, clientDetailMgr.getClientDetail(id).getActivationCode(), status().isOk());
        expectStatus(id, "APPROVED");
    }

    @Test
    public void unknownClient() throws Exception {
        mvc.perform(json(HttpMethod.GET, "/oauth/application/unknown" + PARTNER_QUERY, "")).andExpect(status().isNotFound());
        // For an unknown id, approval and activation answer 400, while the GET lookup answers 404.
        approve("unknown", "s", "c", status().isBadRequest());
        mvc.perform(json(HttpMethod.POST, "/oauth/application/unknown/activation" + PARTNER_QUERY, "{}")).andExpect(status().isBadRequest());
    }

    /**
     * Posts the secret and code as JSON to the approval call; the values are spliced in without
     * escaping, so they must not contain quotes.
     */
    private void approve(String id, String secret, String code, ResultMatcher expected) throws Exception {
        mvc.perform(json(HttpMethod.POST, "/oauth/application/" + id + "/approval" + PARTNER_QUERY,
                "{\"client_secret\":\"" + secret + "\",\"activation_code\":\"" + code + "\"}")).andExpect(expected);
    }

    /**
     * Reads the status through the public lookup call and also checks that the call echoes the
     * same client id.
     */
    private void expectStatus(String id, String expected) throws Exception {
        Map<String, Object> event = body(mvc.perform(json(HttpMethod.GET, "/oauth/application/" + id + PARTNER_QUERY, ""))
                .andExpect(status().isOk()).andReturn());
        assertEquals(id, event.get("client_id"));
        assertEquals(expected, event.get("status"));
    }
}
