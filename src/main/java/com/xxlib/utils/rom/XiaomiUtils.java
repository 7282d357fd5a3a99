package com.xxlib.utils.rom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.veltevio.router.Router;
import com.xxlib.utils.AppSettingsUtils;

public class XiaomiUtils {

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSupported() {
        return isXiaomi();
    }

    public static void open(Activity activity) {
        AppSettingsUtils.openAppSettings(activity.getPackageName(), activity);
    }

    /**
     * USB tapping is switched on in the developer settings.
     */
    public static void openUsbPermissionSetting(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The hidden setting is explained by a web page.
     */
    public static void openHiddenSetting(Context context, String url) {
        Router.build("web").withString("webview_title", "").withString("webview_url", url).navigate(context);
    }
}
