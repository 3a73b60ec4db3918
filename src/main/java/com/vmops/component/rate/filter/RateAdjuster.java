package com.vmops.component.rate.filter;

import com.vmops.model.Invoice;
import com.vmops.model.InvoiceItem;

import java.util.Date;
import java.util.List;

/**
 * Adjusts the items of an invoice (discounts, taxes, rounding) after its charges are computed.
 */
public interface RateAdjuster {

    /**
     * Returns nothing, so it works only by changing the invoice or items passed in.
     */
    void compute(Invoice invoice, List<InvoiceItem> items, Date serviceStartDate, Date serviceEndDate,
            boolean previewSpendToDateOnly);
}
