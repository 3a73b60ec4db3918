package com.vmops.service.exceptions;

/**
 * No tenant matches the given identifier.
 */
public class NoSuchTenantException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public NoSuchTenantException(String message) {
        super(message);
    }
}
