package com.veltevio.spirit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Section title text of the home screen.
 */
public class QuoteTextView extends TextView {

    public QuoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
