/*
 * Test RateAdjuster whose compute does nothing, so invoices and items pass through unchanged;
 * toString returns a fixed name.
 */
package common;

import com.vmops.component.rate.filter.RateAdjuster;
import com.vmops.model.Invoice;
import com.vmops.model.InvoiceItem;

import java.util.Date;
import java.util.List;

/**
 * A test rate adjuster that leaves the invoice unchanged.
 */
public class CustomRateAdjuster implements RateAdjuster {

    /**
     * Leaves the invoice and items as they are, whatever the service dates or preview flag.
     */
    @Override
    public void compute(Invoice invoice, List<InvoiceItem> items, Date serviceStartDate, Date serviceEndDate,
            boolean previewSpendToDateOnly) {
    }

    @Override
    public String toString() {
        return "CustomRateAdjuster";
    }
}
