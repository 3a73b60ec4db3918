package com.vmops.service.exceptions;

/**
 * Thrown when a CloudStack call fails. Unchecked: CloudService methods may throw it without declaring it.
 */
public class CloudServiceException extends RuntimeException {

    /**
     * Fixed so serialized instances stay readable when the class changes.
     */
    private static final long serialVersionUID = 1L;

    public CloudServiceException(String message) {
        super(message);
    }
}
