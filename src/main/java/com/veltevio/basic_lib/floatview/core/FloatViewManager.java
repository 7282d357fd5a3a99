/*
 * Keeps the float views currently attached to the window manager, in the order they were added,
 * and runs their lifecycle callbacks. show asks the provider for a view, adds it as an overlay
 * window and appends it to the list; the removal methods take views out of that list and then
 * detach them, so the list is the record of what is shown. show and the removal methods go through
 * runOnMain, so calls made on the main thread act at once and calls from other threads are queued
 * there.
 */
package com.veltevio.basic_lib.floatview.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.veltevio.basic_lib.widget.floatview.FloatViewProvider;
import com.xxlib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds float views, made by the provider from an id, to the window manager and removes them.
 * All window work runs on the main thread.
 */
public class FloatViewManager {

    /**
     * Made lazily by the synchronized getInstance, so threads racing on first use get the same
     * manager.
     */
    private static FloatViewManager instance;

    /**
     * Screen size recorded by the latest show; 0 until the first one.
     */
    public int screenWidth;
    public int screenHeight;
    // true when the screen size changed since the previous show
    public boolean enabled;
    // true while hideFloatViews removes every view
    public boolean isRemovingAll;

    /**
     * Must be set before show; with none, show returns without doing anything.
     */
    private FloatViewProvider provider;
    /**
     * Views shown now, oldest first, so the last entry is the one dismissTop removes. Read and
     * changed only inside main-thread runnables.
     */
    private final List<FloatView> floatViews = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void setProvider(FloatViewProvider provider) {
        this.provider = provider;
    }

    public void show(final int id, final FloatViewConfig.FloatOptions config) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (provider == null) {
                    return;
                }
                int width = ScreenUtils.getScreenWidth();
                int height = ScreenUtils.getScreenHeight();
                // The first show sees screenWidth 0 and leaves enabled false; after that, a show
                // at 1920x1080 following one at 1080x1920 sets it true, and a show at the same
                // size sets it false.
                enabled = screenWidth != 0 && (width != screenWidth || height != screenHeight);
                screenWidth = width;
                screenHeight = height;
                FloatView floatView = provider.create(id, config);
                if (floatView == null) {
                    return;
                }
                floatView.setOwnedFloatViewManager(FloatViewManager.this);
                WindowManager.LayoutParams params = floatView.getWinLayoutParams();
                // From Android O the overlay type is needed for windows drawn over other apps; on
                // older versions the params keep whatever type the view set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                // The window is attached before the view joins the list and before onViewCreate
                // and onShow, so those callbacks run with the window already in place.
                getWindowManager(floatView).addView(floatView.getFloatViewBase(), params);
                floatViews.add(floatView);
                floatView.onViewCreate();
                floatView.onShow();
            }
        });
    }

    public void removeFloatView(final FloatView floatView) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Removal from the list is the guard: a view that is not shown, or was already
                // removed, is skipped, so repeat calls detach and destroy it only once.
                if (!floatViews.remove(floatView)) {
                    return;
                }
                // The callbacks run after the window is gone, in the order remove, dismiss, view
                // destroy, unbind, destroy.
                getWindowManager(floatView).removeView(floatView.getFloatViewBase());
                floatView.onRemove();
                floatView.onDismiss();
                floatView.onViewDestroy();
                floatView.unbindViews();
                floatView.onDestroy();
            }
        });
    }

    public void dismissTop() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!floatViews.isEmpty()) {
                    // Runs inline, because this runnable is already on the main thread.
                    removeFloatView(floatViews.get(floatViews.size() - 1));
                }
            }
        });
    }

    /**
     * Removes the shown views with this id.
     */
    public void removeFloatView(final int id) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Iterates a copy: on the main thread the nested removeFloatView runs inline and
                // shrinks floatViews, which would break iteration over the live list. Every view
                // with a matching tag is removed, not just the first.
                for (FloatView floatView : new ArrayList<>(floatViews)) {
                    if (floatView.getFloatViewTag() == id) {
                        removeFloatView(floatView);
                    }
                }
            }
        });
    }

    public void hideFloatViews() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The nested removals run inline on the main thread, so the flag stays true
                // through each view's callbacks and is false again once the loop ends.
                isRemovingAll = true;
                for (FloatView floatView : new ArrayList<>(floatViews)) {
                    removeFloatView(floatView);
                }
                isRemovingAll = false;
            }
        });
    }

    public void sendEvent(int event) {
        dismissTop();
    }

    /**
     * Applies the float view's current window params (a view may have made new ones).
     */
    public void updateView(View view) {
        // updateViewLayout throws for a view not attached to a window manager, so detached views
        // are skipped. A FloatView supplies its window params; other views supply their own layout
        // params.
        if (view.getParent() != null) {
            ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(view,
                    view instanceof FloatView ? ((FloatView) view).getWinLayoutParams() : view.getLayoutParams());
        }
    }

    /**
     * Always queues, even when called on the main thread, so the runnable runs after the current
     * work.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Runs now on the main thread, else posts there.
     */
    private void runOnMain(Runnable runnable) {
        // Running inline keeps the caller's order; from other threads the work runs later, in
        // posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private WindowManager getWindowManager(FloatView floatView) {
        return (WindowManager) floatView.getFloatViewBase().getContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
