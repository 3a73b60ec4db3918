package com.vmops.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static date helpers of the portal. All calculations use the JVM default time zone.
 */
public final class DateUtils {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /**
     * @return the same day at 23:59:59.999
     */
    public static Date setMaxTime(Date date) {
        return setMaxTime(getCalendarForDate(date)).getTime();
    }

    /**
     * Sets the given calendar to 23:59:59.999 of its day.
     * @return the same calendar
     */
    public static Calendar setMaxTime(Calendar calendar) {
        // Changes the calendar passed in rather than a copy.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    /**
     * @return the zero-based month (Calendar.MONTH) of the date
     */
    public static int getMonthFromDate(Date date) {
        return getCalendarForDate(date).get(Calendar.MONTH);
    }

    /**
     * @return a new calendar set to the date
     */
    public static Calendar getCalendarForDate(Date date) {
        // Uses the JVM default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Parses the string with the format.
     * @throws IllegalArgumentException if the string does not parse
     */
    public static Calendar getCalendarForDate(String date, DateFormat format) {
        try {
            // The caller's DateFormat is used as given. A shared one must not be used from several
            // threads at once.
            return getCalendarForDate(format.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse date " + date, e);
        }
    }

    /**
     * Moves the given calendar to the previous day at 23:59:59.999.
     * @return the same calendar
     */
    public static Calendar getPreviousDayMaxTime(Calendar calendar) {
        calendar.add(Calendar.DATE, -1);
        return setMaxTime(calendar);
    }

    /**
     * @return the previous day at 23:59:59.999
     */
    public static Date getPreviousDayMaxTime(Date date) {
        return getPreviousDayMaxTime(getCalendarForDate(date)).getTime();
    }

    /**
     * @return the number of calendar days from one date to the other, a started day counting as a whole one; a day
     *         that a clock change makes longer or shorter counts as one day
     */
    public static int getDaysBetweenDatesInclusive(Date from, Date to) {
        TimeZone zone = TimeZone.getDefault();
        // Adding each instant's zone offset measures wall-clock time, so a day that a clock change
        // makes 23 or 25 hours long still counts as 24 hours.
        long wallClockMillis = to.getTime() + zone.getOffset(to.getTime()) - from.getTime()
                - zone.getOffset(from.getTime());
        // Rounding up makes 00:00:00.000 to 23:59:59.999 of one day (86,399,999 ms) count as 1,
        // and two equal dates as 0. A to before from gives 0 or less.
        return (int) Math.ceil(wallClockMillis / (double) MILLIS_PER_DAY);
    }

    /**
     * @return one more than {@link #getDaysBetweenDatesInclusive(Date, Date)}; note that the later date comes first
     */
    public static int getDifferenceInDaysInclusive(Date later, Date earlier) {
        // Example: earlier at 00:00 and later at 12:00 the next day are 36 hours apart, which
        // rounds to 2, so the result is 1 + 2 = 3.
        return 1 + getDaysBetweenDatesInclusive(earlier, later);
    }

    /**
     * @return yesterday at 23:59:59.999
     */
    public static Calendar getYesterdayMaxTime() {
        return getPreviousDayMaxTime(Calendar.getInstance());
    }

    /**
     * @return the date one calendar day later
     */
    public static Date addOneDay(Date date) {
        return org.apache.commons.lang.time.DateUtils.addDays(date, 1);
    }

    /**
     * @return the date one calendar day earlier
     */
    public static Date minusOneDay(Date date) {
        return org.apache.commons.lang.time.DateUtils.addDays(date, -1);
    }

    /**
     * @return a new calendar at the start (00:00:00.000) of the given calendar's day
     */
    public static Calendar truncate(Calendar calendar) {
        // Leaves the argument unchanged.
        return org.apache.commons.lang.time.DateUtils.truncate(calendar, Calendar.DATE);
    }

    /**
     * @return the start (00:00:00.000) of the date's day
     */
    public static Date truncate(Date date) {
        return org.apache.commons.lang.time.DateUtils.truncate(date, Calendar.DATE);
    }

    /**
     * Turns the date letters of a date format (yyyy, MM, dd) into digit classes; all other text stays as it is.
     */
    public static String getDateRegExPattern(String dateFormat) {
        // Example: yyyy-MM-dd becomes [0-9]{4}-[0-9]{2}-[0-9]{2}.
        return dateFormat.replace("yyyy", "[0-9]{4}").replace("MM", "[0-9]{2}").replace("dd", "[0-9]{2}");
    }

    /**
     * @return the date moved by the number of calendar months
     */
    public static Date addMonths(Date date, int months) {
        // Clamps to the last day of the month: the 31st plus one month, landing in a 30-day month,
        // gives the 30th.
        return org.apache.commons.lang.time.DateUtils.addMonths(date, months);
    }

    /**
     * Parses the value with the format pattern.
     */
    public static Date parseDate(String format, String value) throws ParseException {
        // A new format on each call, because SimpleDateFormat is not thread-safe. Parsing is
        // lenient, so month 13 rolls into the next year.
        return new SimpleDateFormat(format).parse(value);
    }

    /**
     * @return the calendar's time formatted with the format
     */
    public static String getStringForCalendar(Calendar calendar, DateFormat format) {
        return format.format(calendar.getTime());
    }

    /**
     * @return the date as yyyy-MM-dd, or null for a null date
     */
    public static String getSimpleDateString(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * @return the date as yyyy-MM-dd HH:mm:ss
     */
    public static String getSimpleDateTimeString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
