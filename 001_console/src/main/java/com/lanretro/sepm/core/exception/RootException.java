package com.lanretro.sepm.core.exception;

/**
 * Base of the console's checked exceptions. The message is a message key or a plain description.
 */
public class RootException extends Exception {

    private static final long serialVersionUID = 1L;

    public RootException(String message) {
        super(message);
    }
}
