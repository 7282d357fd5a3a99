/*
 * A ScrollView that forwards each scroll position change, new and old, to one optional listener
 * after the base class has handled it.
 */
package com.veltevio.spirit.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that can callback the scroll event.
 *
 */
public class FMScrollView extends ScrollView
{
    private ScrollViewListener scrollListener = null;

    public FMScrollView(Context context)
    {
        super(context);
    }

    public FMScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FMScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        this.scrollListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null)
        {
            // Passes this view first, then l, t, oldl and oldt in that order as x, y, oldX and
            // oldY.
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollViewListener
    {
        void onScrollChanged(FMScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
