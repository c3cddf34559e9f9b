/*
 * Creates, lists, enables, disables and deletes client applications held in an insertion-ordered
 * map keyed by client id, and answers the authorization server's lookups from the same map. Every
 * public method is synchronized on the manager, so both maps are read and changed under one lock.
 * The OauthClientDetailTO and OauthPartnerTO objects returned are the stored ones, so changes
 * callers make to them take effect here outside that lock. Console clients start enabled and
 * approved; partner clients start disabled and pending with an activation code until enableClients
 * approves them.
 */
package com.lanretro.sepm.server.module.oauthclient;

import com.lanretro.sepm.core.common.util.ServerUtil;
import com.lanretro.sepm.core.exception.InvalidArgumentException;
import com.lanretro.sepm.server.module.admin.administrator.AdminRightsContextHolder;
import com.lanretro.sepm.server.module.admin.administrator.AdministratorTO;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.springframework.security.crypto.codec.Hex;
import org.springframework.security.oauth2.common.exceptions.InvalidClientException;
import org.springframework.security.oauth2.provider.BaseClientDetails;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.NoSuchClientException;

/**
 * Keeps the OAuth2 client applications in memory for the life of the server, and the partners read
 * once from the classpath file partners.properties (keys partner.&lt;code&gt;.id,
 * partner.&lt;code&gt;.adminUserName, partner.&lt;code&gt;.adminDomainName). It is also the
 * authorization server's client details service, which knows only enabled clients.
 */
public class OauthClientDetailManager implements ClientDetailsService {

    /**
     * Written into OauthClientDetailTO.status; enabling sets APPROVED, disabling leaves the status
     * as it was.
     */
    public static final String STATUS_APPROVED = "APPROVED";
    public static final String STATUS_PENDING = "PENDING";

    static final String PARTNERS_FILE = "partners.properties";

    /**
     * Comma-separated lists that BaseClientDetails splits; every client gets these same grant
     * types, scopes and authority.
     */
    private static final String GRANT_TYPES = "client_credentials,password,refresh_token,authorization_code";
    private static final String SCOPES = "read,write";
    private static final String AUTHORITIES = "ROLE_ADMIN";

    /**
     * One generator for client secrets and activation codes, reached only from synchronized
     * methods.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Keyed by partner code and filled only by the constructor; registerClient looks partners up
     * by numeric id instead, by scanning the values.
     */
    private final Map<String, OauthPartnerTO> partners = new HashMap<String, OauthPartnerTO>();
    /**
     * Insertion order, so getClientDetails lists clients oldest first and getClientDetailByAppName
     * finds the oldest of several with one name.
     */
    private final Map<String, OauthClientDetailTO> clients = new LinkedHashMap<String, OauthClientDetailTO>();

    public OauthClientDetailManager() {
        Properties properties = ServerUtil.loadProperties(PARTNERS_FILE);
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith("partner.") && key.endsWith(".id")) {
                // partner.acme.id gives prefix partner.acme. and code acme. A missing
                // adminUserName or adminDomainName key makes trim() throw NullPointerException,
                // and a non-numeric id throws NumberFormatException.
                String prefix = key.substring(0, key.length() - "id".length());
                OauthPartnerTO partner = new OauthPartnerTO();
                partner.setPartnerCode(prefix.substring("partner.".length(), prefix.length() - 1));
                partner.setPartnerId(Integer.valueOf(properties.getProperty(key).trim()));
                partner.setAdminUserName(properties.getProperty(prefix + "adminUserName").trim());
                partner.setAdminDomainName(properties.getProperty(prefix + "adminDomainName").trim());
                partners.put(partner.getPartnerCode(), partner);
            }
        }
    }

    public synchronized List<OauthClientDetailTO> getClientDetails() {
        // A new list, but of the stored objects, so callers see and can change live clients.
        return new ArrayList<OauthClientDetailTO>(clients.values());
    }

    public synchronized OauthClientDetailTO getClientDetailByAppName(String appName) {
        for (OauthClientDetailTO client : clients.values()) {
            // Names are not unique, since newClient accepts any name, so this gives the
            // first-created match.
            if (client.getAppName().equals(appName)) {
                return client;
            }
        }
        return null;
    }

    public synchronized OauthClientDetailTO getClientDetail(String clientId) {
        return clients.get(clientId);
    }

    /**
     * A client added in the console: enabled at once, acting for the current administrator.
     */
    public synchronized OauthClientDetailTO createClient(String appName) {
        // The holder is per thread, so this works only on a thread that set the current
        // administrator beforehand.
        AdministratorTO admin = AdminRightsContextHolder.getCurrentAdmin();
        if (admin == null) {
            throw new IllegalStateException("No current administrator to create client application " + appName);
        }
        OauthClientDetailTO client = newClient(appName, admin.getUserName(), admin.getDomainName());
        client.setEnabled(true);
        client.setStatus(STATUS_APPROVED);
        return client;
    }

    /**
     * A client a partner registers: pending and disabled, with an activation code, until activated.
     * It acts for the administrator the partner names.
     */
    public synchronized OauthClientDetailTO registerClient(String appName, Integer partnerId) throws InvalidArgumentException {
        for (OauthPartnerTO partner : partners.values()) {
            if (partner.getPartnerId().equals(partnerId)) {
                OauthClientDetailTO client = newClient(appName, partner.getAdminUserName(), partner.getAdminDomainName());
                client.setEnabled(false);
                client.setStatus(STATUS_PENDING);
                client.setActivationCode(newActivationCode());
                return client;
            }
        }
        // A client is stored only when a partner matched, so an unknown id leaves the map
        // unchanged.
        throw new InvalidArgumentException("Unknown partner id " + partnerId);
    }

    public synchronized void deleteClients(String[] clientIds) {
        // Unknown ids are ignored; a null array throws NullPointerException.
        for (String clientId : clientIds) {
            clients.remove(clientId);
        }
    }

    /**
     * Enabling a client approves it and uses up its activation code.
     */
    public synchronized void enableClients(String[] clientIds) {
        for (OauthClientDetailTO client : find(clientIds)) {
            client.setEnabled(true);
            client.setStatus(STATUS_APPROVED);
            // With the code cleared, isActivationCodeValid fails for this client until
            // generateClientActivationCode sets a new one.
            client.setActivationCode(null);
        }
    }

    public synchronized void disableClients(String[] clientIds) {
        for (OauthClientDetailTO client : find(clientIds)) {
            // Status and activation code stay as they are, so a disabled console client still
            // reports APPROVED.
            client.setEnabled(false);
        }
    }

    public synchronized OauthPartnerTO getPartnerDetails(String partnerCode) throws InvalidArgumentException {
        OauthPartnerTO partner = partnerCode == null ? null : partners.get(partnerCode);
        if (partner == null) {
            throw new InvalidArgumentException("Unknown partner code " + partnerCode);
        }
        return partner;
    }

    /**
     * Gives the client a new activation code, which replaces the old one.
     */
    public synchronized String generateClientActivationCode(String clientId) throws InvalidArgumentException {
        OauthClientDetailTO client = clients.get(clientId);
        if (client == null) {
            throw new InvalidArgumentException("Unknown client id " + clientId);
        }
        // Works on enabled clients too; the previous code stops being accepted at once.
        client.setActivationCode(newActivationCode());
        return client.getActivationCode();
    }

    /**
     * True only when the client exists and both its secret and its current activation code match.
     */
    public synchronized boolean isActivationCodeValid(String clientId, String clientSecret, String activationCode) {
        OauthClientDetailTO client = clients.get(clientId);
        // Comparisons are exact and case-sensitive, and codes are uppercase hex, so the lowercase
        // form of a valid code fails; a null secret or code gives false.
        return client != null && client.getActivationCode() != null
                && client.getClientSecret().equals(clientSecret) && client.getActivationCode().equals(activationCode);
    }

    @Override
    public synchronized ClientDetails loadClientByClientId(String clientId) {
        OauthClientDetailTO client = clients.get(clientId);
        if (client == null) {
            // Unknown and disabled ids fail with different OAuth2 exceptions, so a pending
            // client's token requests are refused until it is enabled.
            throw new NoSuchClientException("No client with requested id: " + clientId);
        }
        if (!client.getEnabled()) {
            throw new InvalidClientException("Client is not enabled: " + clientId);
        }
        // Built afresh on each call from the shared constants, with no resource ids; the client's
        // own secret is set afterwards.
        BaseClientDetails details = new BaseClientDetails(clientId, null, SCOPES, GRANT_TYPES, AUTHORITIES);
        details.setClientSecret(client.getClientSecret());
        return details;
    }

    private OauthClientDetailTO newClient(String appName, String adminUserName, String adminDomainName) {
        OauthClientDetailTO client = new OauthClientDetailTO();
        client.setClientId(UUID.randomUUID().toString());
        // 16 random bytes become 32 lowercase hex characters; the id is a random UUID, and the
        // client is stored before the caller sets its status.
        client.setClientSecret(randomHex(16));
        client.setAppName(appName);
        client.setAdminUserName(adminUserName);
        client.setAdminDomainName(adminDomainName);
        clients.put(client.getClientId(), client);
        return client;
    }

    private List<OauthClientDetailTO> find(String[] clientIds) {
        List<OauthClientDetailTO> found = new ArrayList<OauthClientDetailTO>();
        for (String clientId : clientIds) {
            OauthClientDetailTO client = clients.get(clientId);
            if (client != null) {
                found.add(client);
            }
        }
        return found;
    }

    private String newActivationCode() {
        // 4 random bytes give 8 hex characters, uppercased.
        return randomHex(4).toUpperCase();
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return new String(Hex.encode(value));
    }
}
