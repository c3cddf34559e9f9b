package com.lanretro.sepm.core.exception;

/**
 * A refused login: the message is "error.login.adminLocked" for a locked administrator.
 */
public class AuthorizationException extends RootException {

    private static final long serialVersionUID = 1L;

    public AuthorizationException(String message) {
        super(message);
    }
}
