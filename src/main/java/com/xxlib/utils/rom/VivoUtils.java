package com.xxlib.utils.rom;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.xxlib.utils.AppSettingsUtils;
import com.xxlib.utils.AppUtils;

public class VivoUtils {

    public static boolean isSupported() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void open(Activity activity) {
        AppSettingsUtils.openAppSettings(activity.getPackageName(), activity);
    }

    public static boolean needBatteryGuide() {
        return isSupported();
    }

    public static void openBatterySetting() {
        AppUtils.getContext().startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
