package com.veltevio.runtime.permission.provider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens the system overlay permission page. Below API 23 there is none, so it throws and the
 * caller falls back to the vendor pages.
 */
public class FloatPermissionProvider {
    private static final FloatPermissionProvider instance = new FloatPermissionProvider();

    public static FloatPermissionProvider getInstance() {
        return instance;
    }

    public void open(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) throw new UnsupportedOperationException("no overlay permission page");
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
    }
}
