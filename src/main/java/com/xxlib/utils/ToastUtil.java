/*
 * Shows toasts from any thread by posting to one main-looper Handler; every overload ends in the
 * three-argument show.
 */
package com.xxlib.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void show(int resId) {
        // The string resource is resolved on the calling thread before posting.
        show(AppUtils.getContext(), AppUtils.getContext().getString(resId), false);
    }

    public static void show(CharSequence text) {
        show(AppUtils.getContext(), text == null ? "" : text.toString(), false);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), false);
    }

    public static void show(Context context, String text) {
        show(context, text, false);
    }

    public static void show(final Context context, final String text, final boolean longTime) {
        // The application context is used so a queued toast holds no activity; the toast itself is
        // built on the main thread when the post runs.
        final Context app = context.getApplicationContext();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
