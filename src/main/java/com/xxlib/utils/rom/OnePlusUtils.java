package com.xxlib.utils.rom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class OnePlusUtils {

    public static boolean needBgOptimizeGuide() {
        return "OnePlus".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void openBgOptimizeSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
