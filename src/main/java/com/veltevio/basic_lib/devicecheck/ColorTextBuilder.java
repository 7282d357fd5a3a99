/*
 * Builds styled text step by step: each append records where its part starts, and setColor and
 * bold span from there to the end, so they style only the last part appended.
 */
package com.veltevio.basic_lib.devicecheck;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Builds a text from parts; setColor and bold style the part appended last.
 */
public class ColorTextBuilder {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start of the last appended part; 0 before any append, when a style call covers no text.
     */
    private int lastStart;

    public ColorTextBuilder append(CharSequence text) {
        lastStart = builder.length();
        builder.append(text);
        return this;
    }

    public ColorTextBuilder setColor(int color) {
        // EXCLUSIVE_EXCLUSIVE keeps later appends from taking this color. Example:
        // append("ab").append("cd").setColor(c) colors positions 2 to 4 only.
        builder.setSpan(new ForegroundColorSpan(color), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public ColorTextBuilder bold() {
        builder.setSpan(new StyleSpan(Typeface.BOLD), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Returns the builder itself, so later appends also change the text returned here.
        return builder;
    }
}
