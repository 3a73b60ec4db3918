/*
 * Wraps one invoice line and forwards its charge label and amount on each call, so later changes
 * to the line show through.
 */
package com.vmops.model;

import java.math.BigDecimal;

/**
 * Read-only view of one invoice line.
 */
public class InvoiceItemRecord {

    private final InvoiceItem item;

    public InvoiceItemRecord(InvoiceItem item) {
        this.item = item;
    }

    public String getCharge() {
        return item.getCharge();
    }

    public BigDecimal getChargeAmount() {
        return item.getChargeAmount();
    }
}
