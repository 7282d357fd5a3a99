package com.xxlib.utils;

public class FormatUtils {

    /**
     * No category names are known to the app: a category shows no text.
     */
    public static String formatCategory(int category) {
        return "";
    }
}
