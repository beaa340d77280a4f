/*
 * Converts between epoch millis and text with a new SimpleDateFormat per call, in the default time
 * zone and locale.
 */
package com.wellalio.education.uitls;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String getRuleTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String getRuleTime(String millis, String pattern) {
        return getRuleTime(Long.parseLong(millis), pattern);
    }

    // 00:00 of the day that holds the given millis.
    public static long getTimeStart(String millis) {
        // Formats to the date alone and parses that back, dropping the time: 15:20 on a day gives
        // that day's 00:00 local time.
        return Long.parseLong(ToUnixDate(getRuleTime(millis, "yyyy-MM-dd"), "yyyy-MM-dd"));
    }

    // Millis of a formatted date, as a string.
    public static String ToUnixDate(String date, String pattern) {
        try {
            return String.valueOf(new SimpleDateFormat(pattern).parse(date).getTime());
        } catch (ParseException e) {
            // Text that doesn't fit the pattern throws an unchecked exception wrapping the
            // ParseException.
            throw new IllegalArgumentException(e);
        }
    }
}
