/*
 * Parses administrators.properties once, in the constructor, into a private list of accounts that
 * pairs each administrator with its salt and stored hash. Lookups scan that list.
 * findAdministrator hands out copies that share the stored AdministratorStateTO, so lock and
 * failed-login changes made on a copy, as LoginManager makes them, persist here. isPasswordValid
 * looks the account up again by user and domain name, so it works on such copies while salt and
 * hash stay inside the manager.
 */
package com.lanretro.sepm.server.module.admin.administrator;

import com.lanretro.sepm.core.common.util.ServerUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.springframework.security.crypto.codec.Hex;

/**
 * The console's administrators, read once from the classpath file administrators.properties. Each
 * administrator is a block of keys admin.&lt;id&gt;.*; its state (lock, failed logins, last
 * address) is kept in memory for the life of the server.
 */
public class AdministratorManager {

    static final String ADMINISTRATORS_FILE = "administrators.properties";

    /**
     * Filled only by the constructor and never changed afterwards; its order follows
     * stringPropertyNames, which has no fixed order.
     */
    private final List<Account> accounts = new ArrayList<Account>();

    public AdministratorManager() {
        Properties properties = ServerUtil.loadProperties(ADMINISTRATORS_FILE);
        for (String key : properties.stringPropertyNames()) {
            // Each block is found through its userName key, e.g. admin.3.userName gives prefix
            // admin.3. and id 3; a block without a userName key is ignored.
            if (key.startsWith("admin.") && key.endsWith(".userName")) {
                String prefix = key.substring(0, key.length() - "userName".length());
                Account account = new Account();
                // A non-numeric id or domainId throws NumberFormatException, and a missing
                // domainName, domainId, salt or password key makes trim() throw
                // NullPointerException, so the constructor fails.
                account.admin.setId(Integer.valueOf(prefix.substring("admin.".length(), prefix.length() - 1)));
                account.admin.setUserName(properties.getProperty(key).trim());
                account.admin.setDomainName(properties.getProperty(prefix + "domainName").trim());
                account.admin.setDomainId(Integer.valueOf(properties.getProperty(prefix + "domainId").trim()));
                AdministratorStateTO state = new AdministratorStateTO();
                // Defaults to false when the key is absent; any value other than true, ignoring
                // case, also reads as false.
                state.setLockStatus(Boolean.parseBoolean(properties.getProperty(prefix + "locked", "false").trim()));
                account.admin.setAdminState(state);
                account.salt = properties.getProperty(prefix + "salt").trim();
                account.passwordHash = properties.getProperty(prefix + "password").trim();
                accounts.add(account);
            }
        }
    }

    /**
     * The current state of the administrator with these ids, or null for an unknown one.
     */
    public AdministratorStateTO retrieveAdministratorState(Integer id, Integer domainId) {
        for (Account account : accounts) {
            // Returns the live state object itself, not a copy; unknown or null ids give null.
            if (account.admin.getId().equals(id) && account.admin.getDomainId().equals(domainId)) {
                return account.admin.getAdminState();
            }
        }
        return null;
    }

    /**
     * A copy of the administrator with this user name in this domain (sharing its live state), or
     * null.
     */
    public AdministratorTO findAdministrator(String userName, String domainName) {
        Account account = findAccount(userName, domainName);
        return account == null ? null : copy(account.admin);
    }

    /**
     * Whether the password, salted and hashed with SHA-256, matches the administrator's stored hash.
     */
    public boolean isPasswordValid(AdministratorTO admin, String password) {
        Account account = findAccount(admin.getUserName(), admin.getDomainName());
        if (account == null || password == null) {
            return false;
        }
        // The salt goes before the password, and hash yields lowercase hex, so the stored value is
        // lowercased to let an uppercase hex entry in the file match.
        byte[] given = hash(account.salt + password).getBytes(StandardCharsets.US_ASCII);
        byte[] stored = account.passwordHash.toLowerCase().getBytes(StandardCharsets.US_ASCII);
        // Arrays of different lengths compare unequal, as when the stored hash is not 64 hex
        // characters.
        return MessageDigest.isEqual(given, stored);
    }

    private Account findAccount(String userName, String domainName) {
        for (Account account : accounts) {
            // First match wins; the same user name in another domain is a different account.
            if (account.admin.getUserName().equals(userName) && account.admin.getDomainName().equals(domainName)) {
                return account;
            }
        }
        return null;
    }

    private static AdministratorTO copy(AdministratorTO admin) {
        AdministratorTO result = new AdministratorTO();
        result.setId(admin.getId());
        result.setDomainId(admin.getDomainId());
        result.setUserName(admin.getUserName());
        result.setDomainName(admin.getDomainName());
        result.setAdminState(admin.getAdminState());
        return result;
    }

    private static String hash(String text) {
        try {
            return new String(Hex.encode(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Account {
        private final AdministratorTO admin = new AdministratorTO();
        private String salt;
        private String passwordHash;
    }
}
