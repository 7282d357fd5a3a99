package com.veltevio.basic_lib.floating.manager;

import android.app.Activity;

import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.core.FloatViewManager;
import com.xxlib.utils.AppUtils;

import java.lang.ref.WeakReference;

/**
 * Shows float views by id and tells which Activity is on top.
 */
public class ActionReporter {

    private static final ActionReporter instance = new ActionReporter();

    public static ActionReporter getInstance() {
        return instance;
    }

    public void show(int id, FloatViewConfig.FloatOptions config) {
        FloatViewManager.getInstance().show(id, config);
    }

    /**
     * Removes the shown float views with this id.
     */
    public void show(int id, boolean remove) {
        if (remove) {
            FloatViewManager.getInstance().removeFloatView(id);
        }
    }

    public void goBack() {
        FloatViewManager.getInstance().dismissTop();
    }

    public WeakReference<Activity> getActivityRef() {
        return new WeakReference<>(AppUtils.getCurrentActivity());
    }
}
