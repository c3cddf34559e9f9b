package com.lanretro.sepm.core.exception;

/**
 * An unknown administrator user name or domain.
 */
public class UserNotFoundException extends RootException {

    private static final long serialVersionUID = 1L;

    public UserNotFoundException(String message) {
        super(message);
    }
}
