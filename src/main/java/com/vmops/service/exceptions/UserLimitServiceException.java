package com.vmops.service.exceptions;

/**
 * A user limit does not fit a tenant: below its number of users or above its account type's maximum.
 */
public class UserLimitServiceException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public UserLimitServiceException(String message) {
        super(message);
    }
}
