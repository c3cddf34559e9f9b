package com.lanretro.sepm.server.module.admin.administrator;

/**
 * Keeps the administrator the current request acts for, per thread.
 */
public class AdminRightsContextHolder {

    private static final ThreadLocal<AdministratorTO> CONTEXT = new ThreadLocal<AdministratorTO>();

    public static void clearContext() {
        CONTEXT.remove();
    }

    public static void setContext(AdministratorTO admin) {
        CONTEXT.set(admin);
    }

    public static AdministratorTO getCurrentAdmin() {
        return CONTEXT.get();
    }
}
