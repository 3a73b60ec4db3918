package com.vmops.service.exceptions;

/**
 * Thrown when a user is created without a tenant. Unchecked.
 */
public class TenantRequiredException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public TenantRequiredException(String message) {
        super(message);
    }
}
