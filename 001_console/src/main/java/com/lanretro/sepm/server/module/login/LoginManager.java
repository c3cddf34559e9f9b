package com.lanretro.sepm.server.module.login;

import com.lanretro.sepm.core.common.util.ServerUtil;
import com.lanretro.sepm.core.common.util.StringUtil;
import com.lanretro.sepm.core.exception.AuthorizationException;
import com.lanretro.sepm.core.exception.RootException;
import com.lanretro.sepm.core.exception.UserNotFoundException;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorManager;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorStateTO;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorTO;
import com.lanretro.sepm.server.module.oauthclient.OauthClientDetailManager;
import com.lanretro.sepm.server.module.oauthclient.OauthClientDetailTO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Authenticates administrators and finds the administrator a request acts for. login.maxFailedAttempts
 * in the classpath file console.properties is the run of failed logins that locks an administrator.
 * It is also the authentication provider of the OAuth2 password grant, whose user name is
 * "user@domain".
 */
public class LoginManager implements AuthenticationProvider {

    public static final String DEFAULT_DOMAIN = "Default";

    static final String SETTINGS_FILE = "console.properties";

    private static final String ERROR_LOGIN = "error.login";
    private static final String ERROR_ADMIN_LOCKED = "error.login.adminLocked";

    private final int maxFailedAttempts;

    @Autowired
    private AdministratorManager adminManager;

    @Autowired
    private OauthClientDetailManager clientDetailMgr;

    public LoginManager() {
        maxFailedAttempts = Integer.parseInt(ServerUtil.loadProperties(SETTINGS_FILE).getProperty("login.maxFailedAttempts").trim());
    }

    /**
     * The administrator when the password is right. A wrong one counts towards the lock, a right one
     * resets the count; a locked administrator is refused whatever the password.
     */
    public AdministratorTO authenticateAdmin(String userName, String password, String domainName)
            throws UserNotFoundException, AuthorizationException {
        AdministratorTO admin = adminManager.findAdministrator(userName, domain(domainName));
        if (admin == null) {
            throw new UserNotFoundException(ERROR_LOGIN);
        }
        AdministratorStateTO state = admin.getAdminState();
        synchronized (state) {
            if (state.isLockStatus()) {
                throw new AuthorizationException(ERROR_ADMIN_LOCKED);
            }
            if (!adminManager.isPasswordValid(admin, password)) {
                state.setFailedLoginCount(state.getFailedLoginCount() + 1);
                if (state.getFailedLoginCount() >= maxFailedAttempts) {
                    state.setLockStatus(true);
                }
                throw new AuthorizationException(ERROR_LOGIN);
            }
            state.setFailedLoginCount(0);
        }
        return admin;
    }

    public AdministratorTO getAdminDetails(String userName, String domainName) throws RootException {
        AdministratorTO admin = adminManager.findAdministrator(userName, domain(domainName));
        if (admin == null) {
            throw new UserNotFoundException("No administrator " + userName + " in domain " + domainName);
        }
        return admin;
    }

    /**
     * The administrator an enabled client acts for: the one who created it in the console, or the
     * one its partner names.
     */
    public AdministratorTO getAdminImpersonatorForClientId(String clientId) throws RootException {
        OauthClientDetailTO client = clientDetailMgr.getClientDetail(clientId);
        if (client == null || !client.getEnabled()) {
            throw new RootException("No enabled client " + clientId);
        }
        return getAdminDetails(client.getAdminUserName(), client.getAdminDomainName());
    }

    /**
     * The password grant: on success the principal is the user name exactly as given.
     */
    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String name = authentication.getName();
        Object credentials = authentication.getCredentials();
        try {
            authenticateAdmin(StringUtil.extractUserName(name), credentials == null ? null : credentials.toString(),
                    StringUtil.extractDomainName(name));
        } catch (UserNotFoundException e) {
            throw new BadCredentialsException(e.getMessage(), e);
        } catch (AuthorizationException e) {
            if (ERROR_ADMIN_LOCKED.equals(e.getMessage())) {
                throw new LockedException(e.getMessage(), e);
            }
            throw new BadCredentialsException(e.getMessage(), e);
        }
        return new UsernamePasswordAuthenticationToken(name, null, AuthorityUtils.createAuthorityList("ROLE_ADMIN"));
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
    }

    private static String domain(String domainName) {
        return StringUtils.isBlank(domainName) ? DEFAULT_DOMAIN : domainName;
    }
}
