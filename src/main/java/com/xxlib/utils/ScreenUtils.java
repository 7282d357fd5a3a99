/*
 * Converts dp to pixels and reads screen size and density; the getters without a context use the
 * application context from AppUtils, so AppUtils.init must have run.
 */
package com.xxlib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenUtils {

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, which becomes
        // 5.
        return (int) (dpToPxFloat(context, dip) + 0.5f);
    }

    public static float dpToPxFloat(Context context, float dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }

    private static DisplayMetrics metrics() {
        return AppUtils.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static boolean hasNavigationBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Insets are null while the view is detached, which counts as no bar.
        return decor.getRootWindowInsets() != null
                && decor.getRootWindowInsets().getStableInsetBottom() > 0;
    }
}
