package com.vmops.service.exceptions;

/**
 * Thrown when a user with the same username already exists. Unchecked.
 */
public class UserAlreadyExistsException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public UserAlreadyExistsException(String message) {
        super(message);
    }
}
