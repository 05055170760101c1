/*
 * Formats dates as date-time or date-only text and parses date-time text back. It uses the US
 * locale, so digits and layout do not follow the device language.
 */
package com.ellavia.hover1.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期与字符串互转
 */
public class DateUtility {

    private static final String LONG_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SHORT_FORMAT = "yyyy-MM-dd";

    public static String dateToLongString(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
        // the device's default time zone applies.
        return new SimpleDateFormat(LONG_FORMAT, Locale.US).format(date);
    }

    public static String dateToShortString(Date date) {
        return new SimpleDateFormat(SHORT_FORMAT, Locale.US).format(date);
    }

    public static Date stringToLongDate(String text) {
        try {
            return new SimpleDateFormat(LONG_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            // Unparseable text gives null, so callers must check for it; text with only the date
            // part fails here.
            return null;
        }
    }
}
