package com.vmops.internal.service;

/**
 * Hands out new tenant account ids.
 */
public interface AccountNumberService {

    /**
     * @return a fresh account id: two capital letters and digits, e.g. AA000123
     */
    String next();
}
