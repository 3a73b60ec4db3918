package com.vmops.model;

import java.math.BigDecimal;

/**
 * A read-only view of a payment, backed by its billing transaction.
 */
public class PaymentRecord {

    private final BillingTransaction transaction;

    public PaymentRecord(BillingTransaction transaction) {
        this.transaction = transaction;
    }

    public BillingTransaction getTransaction() {
        return transaction;
    }

    public BigDecimal getAmount() {
        // Reads the transaction's current amount on each call. A null transaction fails here.
        return transaction.getAmount();
    }
}
