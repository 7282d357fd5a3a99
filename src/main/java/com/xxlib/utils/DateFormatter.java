/*
 * Formats a seconds timestamp by scaling it to the milliseconds Date expects.
 */
package com.xxlib.utils;

import java.text.DateFormat;
import java.util.Date;

public class DateFormatter {

    /**
     * Server times are in seconds.
     */
    public static String format(long seconds, DateFormat format) {
        return format.format(new Date(seconds * 1000L));
    }
}
