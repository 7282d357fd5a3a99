package com.xxlib.utils;

import java.util.Locale;

public class CountFormatter {

    /**
     * Counts of ten thousand and more are shown in 万 with one decimal.
     */
    public static String format(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.ENGLISH, "%.1f万", count / 10000f);
    }
}
