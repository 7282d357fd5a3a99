package com.veltevio.spirit.widget.list;

import android.view.MotionEvent;

/**
 * Scroll reports of PullView; a PullCallback that also implements this gets them.
 */
public interface ScrollCallback {
    void onScrollChanged(MotionEvent event, int x, int y, int oldX, int oldY);

    void onScrollDown(int delta);

    void onScrollUp(int delta);
}
