/*
 * Gives one place to reach the float view manager, a main-thread Handler and the background
 * executor. The Handler here is its own instance, separate from the one inside FloatViewManager,
 * though both post to the main looper.
 */
package com.veltevio.basic_lib.floatview.core;

import android.os.Handler;
import android.os.Looper;

import com.veltevio.spirit.util.BackgroundExecutor;

import java.util.concurrent.Executor;

/**
 * Hands out the float view manager, the main-thread handler and the background executor.
 */
public class TaskManager {

    private static final TaskManager instance = new TaskManager();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static TaskManager getInstance() {
        return instance;
    }

    public FloatViewManager getScreen() {
        return FloatViewManager.getInstance();
    }

    public Handler getHandler() {
        return handler;
    }

    public Executor getExecutor() {
        return BackgroundExecutor.getInstance();
    }
}
