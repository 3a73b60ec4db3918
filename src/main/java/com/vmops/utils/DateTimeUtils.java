package com.vmops.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static date and time zone helpers of the portal.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * Parses the value with the format pattern in the JVM default time zone.
     */
    public static Date parseDateString(String value, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(value);
    }

    /**
     * @return every time zone the JVM knows, keyed by a display label such as "(GMT+05:30) Asia/Kolkata",
     *         the value being the time zone id
     */
    public static Map<String, String> getAvailableTimeZones() {
        Map<String, String> zones = new LinkedHashMap<String, String>();
        for (String id : TimeZone.getAvailableIDs()) {
            // The raw offset leaves out daylight saving time, so the label shows the standard
            // offset.
            int offsetMinutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
            // Sign and magnitude are split so that -210 minutes prints as -03:30, not -03:-30.
            String label = String.format("(GMT%s%02d:%02d) %s", offsetMinutes < 0 ? "-" : "+",
                    Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60, id);
            // Labels include the id, so none collide. The map keeps the order the JVM lists the
            // ids in.
            zones.put(label, id);
        }
        return zones;
    }
}
