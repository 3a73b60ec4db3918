package com.vmops.usage.model;

import com.vmops.model.Tenant;
import com.vmops.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The billing periods of one tenant. Period 1 is the one that holds the tenant's creation time; the other
 * periods are numbered from it (0 is the period before it) and may lie before the creation.
 */
public class BillingPeriodDetail {

    /**
     * How the billing periods are laid out.
     */
    public enum BillingPeriodType {
        /** Calendar-month periods starting on a fixed day of the month, given by the config parameter. */
        FIXED_DATE
    }

    /**
     * Start (00:00:00.000) of period 1. It never changes after construction; periodStart works on
     * clones.
     */
    private final Calendar firstPeriodStart;

    private BillingPeriodDetail(Calendar firstPeriodStart) {
        this.firstPeriodStart = firstPeriodStart;
    }

    /**
     * @param configParam for FIXED_DATE, the day of the month on which each period starts (1: calendar months)
     */
    public static BillingPeriodDetail getBillingPeriodDetailInstance(Tenant tenant, BillingPeriodType type,
            Integer configParam) {
        Calendar start = DateUtils.truncate(DateUtils.getCalendarForDate(tenant.getCreatedAt()));
        // The calendar is lenient by default, so a day past the month's length rolls into the next
        // month.
        start.set(Calendar.DAY_OF_MONTH, configParam);
        // The period holding the creation must start at or before it. Example: created on the 10th
        // with periods starting on the 15th. The 15th of that month is later, so period 1 starts
        // on the 15th of the month before.
        if (start.getTime().after(tenant.getCreatedAt())) {
            start.add(Calendar.MONTH, -1);
        }
        return new BillingPeriodDetail(start);
    }

    /**
     * @return the period with the sequence number; 1 is the first period
     */
    public BillingPeriodDates getBillingPeriodDatesBySequence(int sequence) {
        Calendar start = periodStart(sequence);
        Calendar end = periodStart(sequence + 1);
        // One millisecond before the next period's start, which is 23:59:59.999 of the day before
        // it.
        end.add(Calendar.MILLISECOND, -1);
        return new BillingPeriodDates(sequence, start, end);
    }

    public BillingPeriodDates getFirstBillingPeriodDates() {
        return getBillingPeriodDatesBySequence(1);
    }

    public BillingPeriodDates getNextBillingPeriodDates(BillingPeriodDates dates) {
        return getBillingPeriodDatesBySequence(dates.getBillingPeriodSequence() + 1);
    }

    public BillingPeriodDates getPreviousBillingPeriodDates(BillingPeriodDates dates) {
        return getBillingPeriodDatesBySequence(dates.getBillingPeriodSequence() - 1);
    }

    /**
     * @return the period that holds the date
     */
    public BillingPeriodDates getBillingPeriodDatesForDate(Date date) {
        return getBillingPeriodDatesBySequence(sequenceForDate(date));
    }

    public BillingPeriodDates getPreviousBillingPeriodDatesForDate(Date date) {
        return getBillingPeriodDatesBySequence(sequenceForDate(date) - 1);
    }

    public BillingPeriodDates getNextBillingPeriodDatesForDate(Date date) {
        return getBillingPeriodDatesBySequence(sequenceForDate(date) + 1);
    }

    /**
     * @return the periods from the first one up to and including the one that holds the date
     */
    public List<BillingPeriodDates> getAllBillingPeriodDates(Date date) {
        List<BillingPeriodDates> all = new ArrayList<BillingPeriodDates>();
        int last = sequenceForDate(date);
        // The list is empty when the date lies before period 1.
        for (int sequence = 1; sequence <= last; sequence++) {
            all.add(getBillingPeriodDatesBySequence(sequence));
        }
        return all;
    }

    /**
     * @return the number of days of the period that holds the date
     */
    public int getTotalDaysInBillingPeriod(Date date) {
        BillingPeriodDates dates = getBillingPeriodDatesForDate(date);
        // Example: a 28-day period spans 28 days less 1 ms, and the inclusive count rounds that up
        // to 28.
        return DateUtils.getDaysBetweenDatesInclusive(dates.getBillingPeriodStartDate().getTime(),
                dates.getBillingPeriodEndDate().getTime());
    }

    /**
     * @return the days left in the period that holds the date, the date's own day included
     */
    public int getDaysLeftInBillingPeriodForDate(Date date) {
        BillingPeriodDates dates = getBillingPeriodDatesForDate(date);
        return DateUtils.getDaysBetweenDatesInclusive(DateUtils.truncate(date),
                dates.getBillingPeriodEndDate().getTime());
    }

    /**
     * Always counted from period 1's start, never from the previous period, so clamping in a short
     * month does not carry on. With starts on the 31st, the February period starts on the 28th or
     * 29th and the March one on the 31st again.
     */
    private Calendar periodStart(int sequence) {
        Calendar start = (Calendar) firstPeriodStart.clone();
        start.add(Calendar.MONTH, sequence - 1);
        return start;
    }

    private int sequenceForDate(Date date) {
        Calendar calendar = DateUtils.getCalendarForDate(date);
        // Whole months from period 1's start, plus 1. Example: period 1 starts on the 15th of
        // month M and the date is the 3rd of M+2, which gives 3. Period 3 starts on the 15th of
        // M+2, so the step below makes it 2. Dates before period 1 give 0 or less.
        int sequence = 1 + (calendar.get(Calendar.YEAR) - firstPeriodStart.get(Calendar.YEAR)) * 12
                + calendar.get(Calendar.MONTH) - firstPeriodStart.get(Calendar.MONTH);
        if (date.before(periodStart(sequence).getTime())) {
            sequence--;
        }
        return sequence;
    }
}
