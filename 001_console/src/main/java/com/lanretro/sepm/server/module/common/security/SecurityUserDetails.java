/*
 * Wraps an AdministratorTO with a fixed authority list for Spring Security; name and password come
 * from the wrapped object, and every account-status check passes.
 */
package com.lanretro.sepm.server.module.common.security;

import com.lanretro.sepm.server.module.admin.administrator.AdministratorTO;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * The Spring Security principal of an administrator logged in through the console's form.
 */
public class SecurityUserDetails implements UserDetails {

    private static final long serialVersionUID = 1L;

    private final AdministratorTO adminUser;
    private final Collection<GrantedAuthority> authorities;

    public SecurityUserDetails(AdministratorTO adminUser, Collection<? extends GrantedAuthority> authorities) {
        this.adminUser = adminUser;
        // Copied, so later changes to the caller's collection leave these authorities unchanged.
        this.authorities = new ArrayList<GrantedAuthority>(authorities);
    }

    public AdministratorTO getAdminUser() {
        return adminUser;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return authorities;
    }

    @Override
    public String getPassword() {
        // Null for administrators from AdministratorManager, which never copies a password.
        return adminUser.getPassword();
    }

    /**
     * "user@domain", the form a password grant names an administrator in.
     */
    @Override
    public String getUsername() {
        // StringUtil splits on the last '@', so a user name containing '@' round-trips: ann@x in
        // domain Default gives ann@x@Default, which splits back into ann@x and Default.
        return adminUser.getUserName() + "@" + adminUser.getDomainName();
    }

    @Override
    public boolean isAccountNonExpired() {
        // Locking is checked in LoginManager.authenticateAdmin, not through these flags.
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
