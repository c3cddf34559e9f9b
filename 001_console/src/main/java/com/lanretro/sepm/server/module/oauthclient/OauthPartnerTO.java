/*
 * Serializable holder for a partner's code, numeric id and the user and domain names of the
 * administrator its applications act for; it has plain getters and setters with no checks, so any
 * field may be null.
 */
package com.lanretro.sepm.server.module.oauthclient;

import java.io.Serializable;

/**
 * A partner that registers client applications with its partner code. Its applications act for the
 * administrator it names.
 */
public class OauthPartnerTO implements Serializable {

    /**
     * The serial version is fixed so that serialized copies stay readable while the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private String partnerCode;
    private Integer partnerId;
    private String adminUserName;
    private String adminDomainName;

    public String getPartnerCode() {
        return partnerCode;
    }

    public void setPartnerCode(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public Integer getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Integer partnerId) {
        this.partnerId = partnerId;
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
