package com.xxlib.utils.rom;

import android.app.Activity;
import android.os.Build;

import com.xxlib.utils.AppSettingsUtils;
import com.xxlib.utils.ToastUtil;

public class HuaweiUtils {

    public static boolean isSupported() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void open(Activity activity) {
        AppSettingsUtils.openAppSettings(activity.getPackageName(), activity);
    }

    public static void guide(Activity activity) {
        ToastUtil.show(activity, "请在应用设置中开启悬浮窗权限", true);
    }

    /**
     * Opens the app's settings on Huawei devices; false elsewhere.
     */
    public static boolean tryOpen(Activity activity) {
        if (!isSupported()) {
            return false;
        }
        open(activity);
        return true;
    }
}
