package com.vmops.service.exceptions;

/**
 * Thrown when a request to telephone verification fails or is refused.
 */
public class TelephoneVerificationServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked: it extends Exception, so callers must catch or declare it.
     */
    public TelephoneVerificationServiceException(String message) {
        super(message);
    }
}
