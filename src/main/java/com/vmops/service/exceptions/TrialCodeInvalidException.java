package com.vmops.service.exceptions;

/**
 * A trial code that is unknown, or that the tenant may not use.
 */
public class TrialCodeInvalidException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public TrialCodeInvalidException(String message) {
        super(message);
    }
}
