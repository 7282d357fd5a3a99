package com.xxlib.utils.rom;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.xxlib.utils.AppSettingsUtils;

public class OppoUtils {

    public static boolean isSupported() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void open(Activity activity) {
        AppSettingsUtils.openAppSettings(activity.getPackageName(), activity);
    }
}
