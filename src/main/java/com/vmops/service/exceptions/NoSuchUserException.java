package com.vmops.service.exceptions;

/**
 * Thrown when a user looked up does not exist or the lookup key is invalid. Unchecked.
 */
public class NoSuchUserException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public NoSuchUserException(String message) {
        super(message);
    }
}
