package com.veltevio.basic_lib.floatview.core;

import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A view that FloatViewManager adds to the window manager. The manager calls onViewCreate and
 * onShow after adding it, and onRemove, onDismiss, onViewDestroy, unbindViews and onDestroy after
 * removing it.
 */
public interface FloatView {

    void onShow();

    void onFocusChanged(boolean focus);

    void onDismiss();

    boolean isInterceptTouch();

    void initLayoutParams();

    WindowManager.LayoutParams getWinLayoutParams();

    boolean isTranslucent();

    ViewGroup getFloatViewBase();

    int getFloatViewTag();

    void setFloatViewTag(int tag);

    boolean isCancelable();

    void setOwnedFloatViewManager(FloatViewManager manager);

    default void onRemove() {
    }

    default void onViewCreate() {
    }

    default void onViewDestroy() {
    }

    default void onHide() {
    }

    default void unbindViews() {
    }

    default void onDestroy() {
    }
}
