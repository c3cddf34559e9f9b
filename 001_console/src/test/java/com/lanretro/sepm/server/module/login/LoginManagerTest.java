/*
 * Tests LoginManager's authentication against an AdministratorManager created here and injected by
 * reflection. authenticateAdmin returns the administrator, or throws UserNotFoundException for an
 * unknown user or domain and AuthorizationException for bad or locked logins. authenticate maps
 * the same checks to Spring Security's BadCredentialsException and LockedException. Failure counts
 * carry over between calls, so the order of calls within a test matters.
 */
package com.lanretro.sepm.server.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanretro.sepm.core.exception.AuthorizationException;
import com.lanretro.sepm.core.exception.UserNotFoundException;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorManager;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorTO;

import org.junit.Before;
import org.junit.Test;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.test.util.ReflectionTestUtils;

/** Authentication outcomes against the shipped administrator admin/admin of domain Default. */
public class LoginManagerTest {

    private LoginManager loginMgr;
    private AdministratorManager adminManager;

    @Before
    public void setUp() {
        loginMgr = new LoginManager();
        adminManager = new AdministratorManager();
        ReflectionTestUtils.setField(loginMgr, "adminManager", adminManager);
    }

    @Test
    public void rightPasswordGivesTheAdministrator() throws Exception {
        // A null domain falls back to Default, as the returned domain name shows.
        AdministratorTO admin = loginMgr.authenticateAdmin("admin", "admin", null);
        assertEquals("Default", admin.getDomainName());
        assertEquals(Integer.valueOf(1), admin.getId());
    }

    @Test
    public void unknownUserOrDomain() throws Exception {
        expectUnknown("nobody", "Default");
        // A known user in an unknown domain is reported as unknown, not as a wrong password.
        expectUnknown("admin", "Other");
    }

    @Test
    public void wrongPasswordsLockAfterTheSetRun() throws Exception {
        expectRefused("wrong", "error.login");
        expectRefused("wrong", "error.login");
        // The two earlier failures are cleared, so the lock that follows shows that three failures
        // in a row are enough.
        loginMgr.authenticateAdmin("admin", "admin", "Default"); // resets the count
        for (int i = 0; i < 3; i++) {
            expectRefused("wrong", "error.login");
        }
        // Once the account is locked, even the right password gets the locked message.
        expectRefused("admin", "error.login.adminLocked");
        // The lock is also recorded in the stored administrator state.
        assertTrue(adminManager.retrieveAdministratorState(1, 1).isLockStatus());
    }

    @Test
    public void passwordGrantKeepsTheNameAndMapsFailures() {
        Authentication auth = loginMgr.authenticate(new UsernamePasswordAuthenticationToken("admin@Default", "admin"));
        assertEquals("admin@Default", auth.getPrincipal());
        assertTrue(auth.isAuthenticated());
        for (int i = 0; i < 3; i++) {
            try {
                // A name without a domain still counts toward admin's lock, because the @Default
                // login below is refused as locked.
                loginMgr.authenticate(new UsernamePasswordAuthenticationToken("admin", "wrong"));
                fail();
            } catch (BadCredentialsException e) {
                // expected
            }
        }
        try {
            loginMgr.authenticate(new UsernamePasswordAuthenticationToken("admin@Default", "admin"));
            fail();
        } catch (LockedException e) {
            // expected
        }
    }

    private void expectUnknown(String user, String domain) throws Exception {
        try {
            loginMgr.authenticateAdmin(user, "admin", domain);
            fail();
        } catch (UserNotFoundException e) {
            // expected
        }
    }

    /**
     * Each refusal is an AuthorizationException whose message is the resource key itself, for
     * example error.login, not the localized text.
     */
    private void expectRefused(String password, String message) throws Exception {
        try {
            loginMgr.authenticateAdmin("admin", password, "Default");
            fail();
        } catch (AuthorizationException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
