/*
 * Holds one billing period's sequence number and its start and end instants, as
 * BillingPeriodDetail builds them, and prints them for reading.
 */
package com.vmops.usage.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One billing period of a tenant: its sequence number (1 for the period holding the tenant's creation),
 * its first instant (00:00:00.000) and its last instant (23:59:59.999).
 */
public class BillingPeriodDates {

    private final Integer billingPeriodSequence;

    private final Calendar billingPeriodStartDate;

    private final Calendar billingPeriodEndDate;

    public BillingPeriodDates(Integer billingPeriodSequence, Calendar billingPeriodStartDate,
            Calendar billingPeriodEndDate) {
        this.billingPeriodSequence = billingPeriodSequence;
        // The Calendar objects are stored and handed out as given, not copied, so changing one
        // through a getter changes this period too.
        this.billingPeriodStartDate = billingPeriodStartDate;
        this.billingPeriodEndDate = billingPeriodEndDate;
    }

    public Integer getBillingPeriodSequence() {
        return billingPeriodSequence;
    }

    public Calendar getBillingPeriodStartDate() {
        return billingPeriodStartDate;
    }

    public Calendar getBillingPeriodEndDate() {
        return billingPeriodEndDate;
    }

    @Override
    public String toString() {
        // The pattern drops milliseconds, so an end of 23:59:59.999 prints as 23:59:59; a new
        // formatter is made per call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "BillingPeriodDates[sequence=" + billingPeriodSequence + ", start="
                + format.format(billingPeriodStartDate.getTime()) + ", end="
                + format.format(billingPeriodEndDate.getTime()) + "]";
    }
}
