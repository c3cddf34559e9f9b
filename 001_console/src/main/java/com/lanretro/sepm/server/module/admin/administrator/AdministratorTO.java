/*
 * Mutable bean shared by the login form, AdministratorManager and the security principal;
 * setAdminState keeps the given object by reference, which is how AdministratorManager's copies
 * share one state with the stored account.
 */
package com.lanretro.sepm.server.module.admin.administrator;

import java.io.Serializable;

/**
 * An administrator of the console. The login form binds userName, password and domainName; an
 * authenticated administrator carries its ids and its live state, never a password.
 */
public class AdministratorTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    /**
     * Filled only by form binding; AdministratorManager never sets it, so the administrators it
     * returns hold null here.
     */
    private String password;
    private String domainName;
    private Integer id;
    private Integer domainId;
    /**
     * LoginManager locks on this object while it checks and updates the failed-login count.
     */
    private AdministratorStateTO adminState;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDomainId() {
        return domainId;
    }

    public void setDomainId(Integer domainId) {
        this.domainId = domainId;
    }

    public AdministratorStateTO getAdminState() {
        return adminState;
    }

    public void setAdminState(AdministratorStateTO adminState) {
        this.adminState = adminState;
    }
}
