package com.lanretro.sepm.server.module.oauthclient;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.security.oauth2.provider.NoSuchClientException;

/** The client details service's answer for a client id it does not know. */
public class OauthClientDetailManagerTest {

    private final OauthClientDetailManager mgr = new OauthClientDetailManager();

    @Test
    public void unknownClientGetsNoToken() {
        try {
            mgr.loadClientByClientId("unknown");
            fail();
        } catch (NoSuchClientException e) {
            // expected: unknown clients get no tokens
        }
    }
}
