/*
 * Wraps one child view in an FMSwipeRefreshLayout and gives it a load-more footer. Supported
 * children are FooterListView, ListView, a ScrollView whose first child is a LinearLayout, and
 * FMRecyclerView. Pull-to-refresh goes to PullCallback.onRefresh. Nearing the end calls
 * onLoadMore, guarded by loadingMore until finishLoadMore and by endReached after hideFooter or
 * hideFooterNoMore. Scroll changes also go to the callback when it implements ScrollCallback. The
 * public footer and refresh methods post to the main looper, so their effects land on a later loop
 * turn.
 */
package com.veltevio.spirit.widget.list;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.veltevio.spirit.R;
import com.xxlib.utils.ScreenUtils;

public class PullView extends FrameLayout
{
    private FMSwipeRefreshLayout refreshLayout;

    private View targetView;

    private LoadMoreFooter footer;

    // 屏幕高度
    private int screenHeight;
    // 滑动统计
    private int pullOffset;
    /**
     * True from a load-more trigger until finishLoadMore's posted runnable runs. Every trigger
     * path checks it, so only one request is outstanding at a time.
     */
    private boolean loadingMore;

    private ScrollCallback scrollCallback;
    private PullCallback pullCallback;
    private Context context;

    /**
     * When scrolling goes idle, checks load-more once the last visible row is within the final
     * three. With a count of 20, position 17 or later qualifies.
     */
    private AbsListView.OnScrollListener scrollStateListener = new AbsListView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {

            if (scrollState == SCROLL_STATE_IDLE)
            {
                if (view.getLastVisiblePosition() >= view.getCount() - 3)
                {
                    checkLoadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {

        }
    };

    /**
     * Written by recyclerScrollListener and read when the RecyclerView goes idle. A negative value
     * means the last scroll moved toward later items. It starts at 0, so a list that has never
     * scrolled does not auto-load.
     */
    private int scrollOffset = 0;

    /**
     * Feeds FMScrollView changes into the same pull tracking and load-more check used for
     * FooterListView.
     */
    private FMScrollView.ScrollViewListener scrollViewListener = new FMScrollView.ScrollViewListener()
    {
        @Override
        public void onScrollChanged(FMScrollView scrollView, int x, int y, int oldX, int oldY)
        {
            innerScrollListener.onScrollChanged(x,y,oldX,oldY);
        };
    };

    private FMRecyclerView.RecyclerScrollListener recyclerScrollListener = new FMRecyclerView.RecyclerScrollListener()
    {
        @Override
        public void onScrollChanged(int x, int y, int oldX, int oldY)
        {
            // FMRecyclerView passes y as 0 and oldY as its dy, so this is the negated dy. A dy of
            // 12 gives -12, which is the sign the load-more check requires.
            scrollOffset = y - oldY;

            if (scrollCallback != null)
            {
                // oldX and oldY carry FMRecyclerView's dx and dy here, and the positions are sent
                // as zeros.
                scrollCallback.onScrollChanged(null, 0, 0, oldX, oldY);
            }
        }
    };

    /**
     * pullOffset holds the last counted step. A step in the same direction always replaces it, but
     * a reversal counts only if it is larger. Example: pullOffset 5 then dy -3 does nothing, while
     * dy -8 calls checkLoadMore and stores -8.
     */
    private FooterListView.ScrollChangeListener innerScrollListener = new FooterListView.ScrollChangeListener()
    {

        @Override
        public void onScrollChanged(int x, int y, int oldX, int oldY) {
            // dy is positive when the position decreases, moving back toward the top, and negative
            // when it grows.
            int dy = oldY-y;
            if (scrollCallback!=null) {
                scrollCallback.onScrollChanged(null, x, y, oldX, oldY);
            }
            if (dy > 0 && (pullOffset > 0 || Math.abs(pullOffset) < Math.abs(dy))) {
                pullOffset = dy;
            } else if (dy < 0
                    && (pullOffset < 0 || Math.abs(pullOffset) < Math.abs(dy))) {
                checkLoadMore();
                pullOffset = dy;
            }
        }
    };

    public PullView(Context context)
    {
        super(context);
        init(context);
    }

    public PullView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public PullView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs in every constructor, so refreshLayout and the footer exist before onFinishInflate
     * moves the XML children. The screen height is read once here for checkLoadMore.
     */
    private void init(Context context)
    {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.widget_pull_view, null));
        footer = new LoadMoreFooter(context);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        refreshLayout = (FMSwipeRefreshLayout) findViewById(R.id.widget_pull_view_ptr);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (pullCallback != null)
                {
                    pullCallback.onRefresh(PullView.this);
                }
            }
        });
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.common_blue));
    }

    /**
     * Takes the first child that is not a SwipeRefreshLayout, moves it under refreshLayout as
     * targetView and then breaks. Any later children stay where they are.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child instanceof SwipeRefreshLayout)
            {
                continue;
            }
            // A view can have only one parent, so it must be removed before it is added to
            // refreshLayout.
            removeView(child);
            refreshLayout.addView(child);
            targetView = child;
            // Each child type gets the footer its own way. Only FooterListView and FMScrollView
            // feed innerScrollListener, which drives checkLoadMore while scrolling.
            if (targetView instanceof FooterListView) {
                ((FooterListView) targetView).addFooter(footer);
                ((FooterListView) targetView)
                        .setOnScrollListener(scrollStateListener);
                ((FooterListView) targetView)
                        .setOnScrollChangeListener(innerScrollListener);
            } else if (child instanceof ListView) {
                ((ListView) targetView).addFooterView(footer);
                ((ListView) targetView)
                        .setOnScrollListener(scrollStateListener);
                if (targetView instanceof PullableListView) {
                    // NOOP
                }
            } else if (child instanceof ScrollView) {
                // 该ScrollView的第一个child为LinearLayout时，footer始终保持在其末尾
                ViewGroup group = (ViewGroup) child;
                // If the first child is not a LinearLayout, no footer is added.
                final ViewGroup innerGroup = group.getChildAt(0) instanceof ViewGroup ? (ViewGroup) group.getChildAt(0) : null;
                if (innerGroup instanceof LinearLayout) {
                    innerGroup.addView(footer);
                    innerGroup
                            .setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
                            {
                                @Override
                                public void onChildViewAdded(View parent,
                                                             View child)
                                {
                                    // The listener is detached while re-adding the footer, because
                                    // addView would otherwise call onChildViewAdded again without
                                    // end. Each child added later pushes the footer back to the
                                    // end.
                                    innerGroup.setOnHierarchyChangeListener(null);
                                    innerGroup.removeView(footer);
                                    innerGroup.addView(footer);
                                    innerGroup.setOnHierarchyChangeListener(this);
                                }

                                @Override
                                public void onChildViewRemoved(View parent,
                                                               View child)
                                {
                                }
                            });
                }
            }
            else if (child instanceof FMRecyclerView)
            {
                FMRecyclerView recyclerViewView = ((FMRecyclerView) child);
                // Wraps the adapter already set. An adapter set later is wrapped by
                // FMRecyclerView.setAdapter, since the footer list is no longer empty.
                recyclerViewView.setFooterView(footer);
                recyclerViewView.setOnScrollChangeListener(recyclerScrollListener);

                recyclerViewView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                    {
                        super.onScrollStateChanged(recyclerView, newState);
                        if(newState == RecyclerView.SCROLL_STATE_IDLE)
                        {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                            // Stays -1 when the layout manager is none of the three handled types.
                            int lastPosition = -1;

                            if (layoutManager instanceof GridLayoutManager)
                            {
                                lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                            }
                            else if (layoutManager instanceof LinearLayoutManager)
                            {
                                lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                            }
                            else if (layoutManager instanceof StaggeredGridLayoutManager)
                            {
                                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                                int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                                // The largest entry over all spans is used.
                                for (int position : lastPositions)
                                {
                                    lastPosition = Math.max(lastPosition, position);
                                }
                            }

                            // 只有到底才自动加载更多。
                            if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1 && !loadingMore && !endReached && scrollOffset < 0)
                            {
                                if (pullCallback != null)
                                {
                                    pullCallback.onLoadMore(PullView.this);
                                }
                                footer.showLoading();
                                loadingMore = true;
                            }
                        }
                    }
                });
            }

            // Checked after the chain above, so an FMScrollView gets both the LinearLayout footer
            // and this listener.
            if (child instanceof FMScrollView)
            {
                ((FMScrollView)child).setScrollViewListener(scrollViewListener);
            }
            break;
        }
    }

    /**
     * Triggers load-more when the footer's top, in window coordinates, is at most 1.1 screen
     * heights down. Example: a 1920 px screen gives a limit of 2112, so a footer at y 2000
     * triggers and one at 2500 does not. The callback runs before the footer shows loading.
     */
    private void checkLoadMore()
    {
        int[] locations = new int[2];
        footer.getLocationInWindow(locations);

        boolean ensureMore = locations[1] - screenHeight * 1.1 <= 0;
        if (!loadingMore && ensureMore && !endReached)
        {
            // call load more.
            if (pullCallback != null)
            {
                pullCallback.onLoadMore(PullView.this);
            }

            footer.showLoading();
            loadingMore = true;
        }
    }

    /**
     * Set by hideFooter and hideFooterNoMore and cleared only by showFooter; resetFooter leaves it
     * as it is. Footer clicks do not check it.
     */
    private boolean endReached = false;

    public void setPullCallback(PullCallback callback)
    {
        this.pullCallback = callback;
        // Only a callback that also implements ScrollCallback gets scroll events, both from the
        // touch layer and from the list listeners.
        if (callback instanceof ScrollCallback)
        {
            scrollCallback = (ScrollCallback)callback;
            refreshLayout.setCallback(scrollCallback);
        }
        else
        {
            scrollCallback = null;
        }
    }

    public void stopRefreshing()
    {
        // Can be called from a background thread; the spinner stops on a later loop turn.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public void finishLoadMore()
    {
        // Must follow each onLoadMore, or loadingMore stays true and no further load-more fires.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                footer.onLoadFinished();
                loadingMore = false;
            }
        });
    }

    public void hideFooter()
    {
        // Hides the footer, collapses it to height 0 and sets endReached, so scroll triggers stop
        // until showFooter. If the footer has no layout params yet, its height is left unchanged.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                footer.hide();
                endReached = true;
                if(footer.getLayoutParams() != null)
                {
                    footer.getLayoutParams().height = 0;
                    footer.requestLayout();
                }
            }
        });
    }

    /**
     * 隐藏footer，并标记没有更多数据。
     */
    public void hideFooterNoMore()
    {
        // Differs from hideFooter only in showing the no-more state instead of hiding the footer;
        // the height still drops to 0.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                endReached = true;
                footer.showNoMore();
                if(footer.getLayoutParams() != null)
                {
                    footer.getLayoutParams().height = 0;
                    footer.requestLayout();
                }
            }
        });
    }

    public void showFooter()
    {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                endReached = false;
                footer.show();
                if (footer.getLayoutParams() != null)
                {
                    // 50 dp in pixels; for example, a density of 3.0 gives 150 px.
                    footer.getLayoutParams().height = (int) (ScreenUtils.getDensity() * 50.0F);
                    footer.requestLayout();
                }
            }
        });
    }

    public void resetFooter()
    {
        resetFooter(null);
    }

    /**
     * Resets the footer look and restores the 50 dp height without changing endReached. Without a
     * listener, the click falls back to footerClickListener.
     */
    public void resetFooter(final OnClickListener clickListener)
    {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                footer.reset();

                if (null != clickListener)
                {
                    footer.setOnClickListener(clickListener);
                }
                else
                {
                    footer.setOnClickListener(footerClickListener);
                }

                if (footer.getLayoutParams() != null)
                {
                    footer.getLayoutParams().height = (int) (ScreenUtils.getDensity() * 50.0F);
                    footer.requestLayout();
                }
            }
        });
    }

    public OnClickListener footerClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Does nothing without a pullCallback or while a load is running.
            if (null != pullCallback && !loadingMore)
            {
                // The loading look is posted, so it appears after onLoadMore has been called.
                // loadingMore blocks further triggers until finishLoadMore clears it.
                showFooterLoading();
                loadingMore = true;

                pullCallback.onLoadMore(PullView.this);
            }
        }
    };

    public void showFooterLoading()
    {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                footer.showLoading();
            }
        });
    }

    public void disableRefresh()
    {
        // Unlike the footer methods this is not posted, so call it on the UI thread.
        refreshLayout.setEnabled(false);
    }

    public void setFooterColor(int fc)
    {
        footer.setBgColor(fc);
    }
}
