/*
 * Small text helpers: locale-aware formatting, null-safe HTML parsing and tag-list display.
 */
package com.xxlib.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Tags come as one string separated by commas; shown joined by spaces.
     */
    public static String formatLabel(String tags) {
        if (TextUtils.isEmpty(tags)) {
            return "";
        }
        // Splits on commas, full-width commas, semicolons or pipes with any spaces around them, so
        // "a, b;c" becomes "a b c".
        return TextUtils.join(" ", tags.trim().split("\\s*[,，;|]\\s*"));
    }
}
