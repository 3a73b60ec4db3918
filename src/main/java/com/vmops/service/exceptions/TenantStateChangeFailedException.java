package com.vmops.service.exceptions;

/**
 * A tenant cannot go to the requested state from its current state.
 */
public class TenantStateChangeFailedException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public TenantStateChangeFailedException(String message) {
        super(message);
    }
}
