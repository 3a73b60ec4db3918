package com.vmops.service.exceptions;

/**
 * Thrown when a user authorization (e.g. an e-mail verification code) is wrong or expired. Unchecked.
 */
public class UserAuthorizationInvalidException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public UserAuthorizationInvalidException(String message) {
        super(message);
    }
}
