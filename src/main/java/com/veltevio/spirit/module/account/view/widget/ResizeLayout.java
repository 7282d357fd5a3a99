/*
 * Reports each size change to one optional listener as either "keyboard shown" or "keyboard
 * hidden". A drop in height counts as shown. Any other change counts as hidden, including a height
 * increase, an unchanged height or a width-only change.
 */
package com.veltevio.spirit.module.account.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that tells a listener whether its height shrank or not on each size change,
 * e.g. when the soft keyboard is shown or hidden.
 */
public class ResizeLayout extends RelativeLayout {

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (sizeChangeListener != null) {
            // For example, a height going from 1800 to 1000 calls onKeyboardShown. The first
            // layout passes oldh as 0, so it calls onKeyboardHidden.
            if (h < oldh) {
                sizeChangeListener.onKeyboardShown();
            } else {
                sizeChangeListener.onKeyboardHidden();
            }
        }
    }

    /**
     * Package-visible single listener; while it is null, size changes are not reported.
     */
    SizeChangeListener sizeChangeListener;

    public void setSizeChangeListener(SizeChangeListener listener) {
        this.sizeChangeListener = listener;
    }

    public interface SizeChangeListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only delegates to the parent layout.
        super.onLayout(changed, l, t, r, b);
    }
}
