package com.vmops.platform.exception;

/**
 * Thrown when usage records cannot be read from the cloud platform.
 */
public class UsageCollectionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The cause carries the SQL failure. The message names the marker the batch started after,
     * which is the one to retry from.
     */
    public UsageCollectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
