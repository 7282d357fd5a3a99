/*
 * A SwipeRefreshLayout that watches raw touch movement before normal dispatch and tells a
 * ScrollCallback which way the finger moves. Every non-move event is reported with zero offsets.
 * Moves after the first one of a gesture report a signed vertical delta, and up or cancel resets
 * the tracking so the next gesture starts fresh.
 */
package com.veltevio.spirit.widget.list;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FMSwipeRefreshLayout extends SwipeRefreshLayout
{
    private ScrollCallback callback;

    public FMSwipeRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FMSwipeRefreshLayout(Context context)
    {
        super(context);
    }

    public FMSwipeRefreshLayout setCallback(ScrollCallback callback)
    {
        this.callback = callback;
        return this;
    }

    /**
     * Zero means no move has been seen yet in this gesture. A finger whose raw Y is exactly 0 also
     * reads as unset.
     */
    private int lastRawY;

    private int deltaY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Runs before the switch, so down, up and cancel events all reach the callback with zeros.
        if(ev.getAction() != MotionEvent.ACTION_MOVE && callback != null)
        {
            callback.onScrollChanged(ev, 0, 0, 0, 0);
        }

        switch(ev.getAction())
        {
            case MotionEvent.ACTION_MOVE:
            {
                if(lastRawY == 0)
                {
                    lastRawY = (int) ev.getRawY();
                }
                else
                {
                    boolean scrollDown = false;

                    boolean scrollUp = false;

                    // Example: last raw Y 400 and now 388 gives delta -12, so onScrollUp(-12)
                    // fires. Moving the finger down the screen gives a positive delta and
                    // onScrollDown. A delta of 0 fires neither.
                    int delta = (int) (ev.getRawY() - lastRawY);

                    if (delta > 0)
                    {
                        scrollDown = true;
                    }

                    if (delta < 0)
                    {
                        scrollUp = true;
                    }

                    deltaY = delta;

                    lastRawY = (int)ev.getRawY();

                    if (scrollDown && callback != null)
                    {
                        callback.onScrollDown(delta);
                    }

                    if (scrollUp && callback != null)
                    {
                        callback.onScrollUp(delta);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                lastRawY = 0;
                break;
            }

            default:
                break;
        }

        // The tracking never consumes the event; the base class still handles every one.
        return super.dispatchTouchEvent(ev);
    }
}
