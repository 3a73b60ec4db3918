package com.vmops.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of an invoice and its lines, handed to payment operations; it leads back to the invoice.
 */
public class InvoiceRecord {

    private final Invoice invoice;

    public InvoiceRecord(Invoice invoice) {
        this.invoice = invoice;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    /**
     * Builds a fresh list in the invoice's item order on each call; adding to it does not change
     * the invoice.
     */
    public List<InvoiceItemRecord> getInvoiceItemRecords() {
        List<InvoiceItemRecord> records = new ArrayList<InvoiceItemRecord>();
        for (InvoiceItem item : invoice.getInvoiceItems()) {
            records.add(new InvoiceItemRecord(item));
        }
        return records;
    }
}
