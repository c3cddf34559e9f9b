/*
 * Checks LoginManager.getAdminImpersonatorForClientId without Spring, creating the managers
 * directly and wiring them by reflection into private fields. A console-made client acts for the
 * administrator who was in the rights context at creation. A partner client acts for the
 * administrator given at registration, but only while it is enabled. For unknown or non-enabled
 * clients the lookup throws RootException.
 */
package com.lanretro.sepm.server.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanretro.sepm.core.exception.RootException;
import com.lanretro.sepm.server.module.admin.administrator.AdminRightsContextHolder;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorManager;
import com.lanretro.sepm.server.module.oauthclient.OauthClientDetailManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** Which administrator a client acts for. */
public class AdminImpersonationTest {

    private LoginManager loginMgr;
    private OauthClientDetailManager clientDetailMgr;

    @Before
    public void setUp() {
        loginMgr = new LoginManager();
        clientDetailMgr = new OauthClientDetailManager();
        // These field names must match LoginManager's private fields, or setup fails here.
        ReflectionTestUtils.setField(loginMgr, "adminManager", new AdministratorManager());
        ReflectionTestUtils.setField(loginMgr, "clientDetailMgr", clientDetailMgr);
    }

    @After
    public void tearDown() {
        // The rights context is held outside the test instance, so it is cleared to keep one
        // test's administrator out of the next.
        AdminRightsContextHolder.clearContext();
    }

    @Test
    public void consoleClientActsForItsCreator() throws Exception {
        AdminRightsContextHolder.setContext(loginMgr.getAdminDetails("admin", null));
        String clientId = clientDetailMgr.createClient("console app").getClientId();
        // It is cleared before the lookup, so the result comes from the stored creator and not
        // from the current context.
        AdminRightsContextHolder.clearContext();
        assertEquals("admin", loginMgr.getAdminImpersonatorForClientId(clientId).getUserName());
    }

    @Test
    public void partnerClientActsForTheNamedAdministratorOnlyWhenEnabled() throws Exception {
        // The client is registered for administrator id 1 but not yet enabled, so it has no
        // impersonator yet.
        String clientId = clientDetailMgr.registerClient("partner app", 1).getClientId();
        expectNoImpersonator(clientId);
        clientDetailMgr.enableClients(new String[] {clientId});
        assertEquals(Integer.valueOf(1), loginMgr.getAdminImpersonatorForClientId(clientId).getId());
        clientDetailMgr.disableClients(new String[] {clientId});
        expectNoImpersonator(clientId);
        expectNoImpersonator("unknown");
    }

    private void expectNoImpersonator(String clientId) {
        try {
            loginMgr.getAdminImpersonatorForClientId(clientId);
            fail();
        } catch (RootException e) {
            // expected
        }
    }
}
