package com.vmops.internal.persistence;

/**
 * Source of the consecutive numbers behind account ids.
 */
public interface AccountNumberGenerator {

    /**
     * @return the next number, never handed out before
     */
    Long next();
}
