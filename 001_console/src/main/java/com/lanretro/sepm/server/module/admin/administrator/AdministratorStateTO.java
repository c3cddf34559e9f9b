package com.lanretro.sepm.server.module.admin.administrator;

import java.io.Serializable;

/**
 * The in-memory state of an administrator: locked or not, the run of failed logins that locks it,
 * and the address of its last request.
 */
public class AdministratorStateTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean lockStatus;
    private int failedLoginCount;
    private String lastLoginIP;

    public boolean isLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getFailedLoginCount() {
        return failedLoginCount;
    }

    public void setFailedLoginCount(int failedLoginCount) {
        this.failedLoginCount = failedLoginCount;
    }

    public void setLastLoginIP(String lastLoginIP) {
        this.lastLoginIP = lastLoginIP;
    }
}
