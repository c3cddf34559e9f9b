package com.lanretro.sepm.server.module.oauthclient;

import java.io.Serializable;

/**
 * A client application. Status is PENDING for one a partner registered and nobody activated yet,
 * APPROVED after that; enabled alone decides whether the client may get tokens. An activation code
 * is set until the client is enabled. It acts for the administrator named by adminUserName and
 * adminDomainName.
 */
public class OauthClientDetailTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String clientId;
    private String clientSecret;
    private String appName;
    private boolean enabled;
    private String status;
    private String activationCode;
    private String adminUserName;
    private String adminDomainName;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getAdminUserName() {
        return adminUserName;
    }

    public void setAdminUserName(String adminUserName) {
        this.adminUserName = adminUserName;
    }

    public String getAdminDomainName() {
        return adminDomainName;
    }

    public void setAdminDomainName(String adminDomainName) {
        this.adminDomainName = adminDomainName;
    }
}
