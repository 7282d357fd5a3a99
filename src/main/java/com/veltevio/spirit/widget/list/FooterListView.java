package com.veltevio.spirit.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView that takes one footer and reports its scroll changes.
 */
public class FooterListView extends ListView {

    private ScrollChangeListener scrollChangeListener;

    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooter(View footer) {
        addFooterView(footer);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollChangeListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }
}
