/*
 * Lets a footer view be attached by wrapping the adapter in HeaderFooterAdapter, and reports each
 * onScrolled delta to one optional listener. setAdapter and setFooterView share originalAdapter
 * and the header and footer lists, so either call re-sets the adapter with the current lists.
 */
package com.veltevio.spirit.widget.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * RecyclerView with header view and footer view support.
 *
 */
public class FMRecyclerView extends RecyclerView
{
    public FMRecyclerView(Context context)
    {
        super(context);
    }

    public FMRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FMRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    private ArrayList headerViews = new ArrayList();

    private ArrayList footerViews = new ArrayList();

    private RecyclerView.Adapter originalAdapter;

    /**
     * Replaces any earlier footer, so the list holds exactly one view afterwards. If the stored
     * adapter is not wrapped yet, it is wrapped here; an already wrapped one is set again as it
     * is.
     */
    public void setFooterView(View footerView)
    {
        footerViews.clear();
        footerViews.add(footerView);

        if (originalAdapter != null && !(originalAdapter instanceof HeaderFooterAdapter))
        {
            originalAdapter = new HeaderFooterAdapter(headerViews, footerViews, originalAdapter);
        }

        setAdapter(originalAdapter);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        // The adapter is kept for setFooterView and wrapped in HeaderFooterAdapter only when a
        // header or footer exists and it is not wrapped yet. Otherwise it is set unchanged.
        originalAdapter = adapter;
        if((headerViews.isEmpty() && footerViews.isEmpty()) || adapter instanceof HeaderFooterAdapter)
        {
            super.setAdapter(adapter);
        }
        else
        {
            super.setAdapter(new HeaderFooterAdapter(headerViews, footerViews, adapter));
        }
    }

    @Override
    public void onScrolled(int dx, int dy)
    {
        // Sends zeros first, then dx and dy as the third and fourth arguments, which receivers
        // read as oldx and oldy.
        super.onScrolled(dx,dy);

        if (scrollListener != null)
        {
            scrollListener.onScrollChanged(0,0,dx,dy);
        }
    }


    private RecyclerScrollListener scrollListener;

    public void setOnScrollChangeListener(RecyclerScrollListener callback)
    {
        scrollListener = callback;
    }

    public interface RecyclerScrollListener
    {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }
}
