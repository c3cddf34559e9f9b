package com.lanretro.sepm.server.module.oauthclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanretro.sepm.core.exception.InvalidArgumentException;

import org.junit.Test;
import org.springframework.security.oauth2.provider.ClientDetails;

/** The client store's register, activate and enable rules. */
public class OauthClientDetailManagerTest {

    private final OauthClientDetailManager mgr = new OauthClientDetailManager();

    @Test
    public void registeredClientIsPendingUntilActivated() throws Exception {
        OauthPartnerTO partner = mgr.getPartnerDetails("PARTNER1");
        OauthClientDetailTO client = mgr.registerClient("app", partner.getPartnerId());
        String id = client.getClientId();
        String code = client.getActivationCode();
        assertEquals("PENDING", client.getStatus());
        assertFalse(client.getEnabled());
        expectNoTokenClient(id);

        assertFalse(mgr.isActivationCodeValid(id, "wrong", code));
        assertFalse(mgr.isActivationCodeValid(id, client.getClientSecret(), "wrong"));
        assertTrue(mgr.isActivationCodeValid(id, client.getClientSecret(), code));

        mgr.enableClients(new String[] {id});
        assertEquals("APPROVED", mgr.getClientDetail(id).getStatus());
        ClientDetails details = mgr.loadClientByClientId(id);
        assertEquals(client.getClientSecret(), details.getClientSecret());
        assertTrue(details.getAuthorizedGrantTypes().contains("client_credentials"));

        mgr.disableClients(new String[] {id});
        expectNoTokenClient(id);
        mgr.deleteClients(new String[] {id});
        assertEquals(0, mgr.getClientDetails().size());
    }

    @Test
    public void newActivationCodeReplacesTheOld() throws Exception {
        OauthClientDetailTO client = mgr.registerClient("app", 1);
        String oldCode = client.getActivationCode();
        String newCode = mgr.generateClientActivationCode(client.getClientId());
        assertNotEquals(oldCode, newCode);
        assertFalse(mgr.isActivationCodeValid(client.getClientId(), client.getClientSecret(), oldCode));
        assertTrue(mgr.isActivationCodeValid(client.getClientId(), client.getClientSecret(), newCode));
    }

    @Test
    public void unknownPartnerOrClientIsAnInvalidArgument() {
        try {
            mgr.getPartnerDetails("NOPE");
            fail();
        } catch (InvalidArgumentException e) {
            // expected
        }
        try {
            mgr.generateClientActivationCode("unknown");
            fail();
        } catch (InvalidArgumentException e) {
            // expected
        }
    }

    private void expectNoTokenClient(String id) {
        try {
            mgr.loadClientByClientId(id);
            fail();
        } catch (RuntimeException e) {
            // expected: unknown or disabled clients get no tokens
        }
    }
}
