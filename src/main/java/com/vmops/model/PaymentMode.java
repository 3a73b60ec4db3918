package com.vmops.model;

/**
 * A way of paying; an account type keeps the modes it supports as a bit mask of these masks.
 */
public enum PaymentMode {
    /**
     * Each mask is a distinct single bit, so OR-ing them gives a set of modes. A new mode needs
     * the next power of two, for example 4.
     */
    NONE(1L), CREDIT_CARD(2L);

    private final long mask;

    private PaymentMode(long mask) {
        this.mask = mask;
    }

    public long getMask() {
        return mask;
    }
}
