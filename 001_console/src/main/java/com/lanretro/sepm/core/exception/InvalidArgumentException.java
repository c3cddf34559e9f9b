package com.lanretro.sepm.core.exception;

/**
 * An argument that names nothing known, or cannot be read.
 */
public class InvalidArgumentException extends RootException {

    private static final long serialVersionUID = 1L;

    public InvalidArgumentException(String message) {
        super(message);
    }
}
