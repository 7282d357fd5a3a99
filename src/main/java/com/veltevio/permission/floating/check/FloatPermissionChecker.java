package com.veltevio.permission.floating.check;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Tells whether the app may draw overlays.
 */
public class FloatPermissionChecker {
    private static final FloatPermissionChecker instance = new FloatPermissionChecker();

    public static FloatPermissionChecker getInstance() {
        return instance;
    }

    public boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        return Settings.canDrawOverlays(context);
    }
}
