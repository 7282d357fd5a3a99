package com.xxlib.utils;

import com.xxlib.utils.prefs.PreferenceHelper;

public class ApkRecordUtils {

    /**
     * Keeps the path of the last downloaded APK of a product type.
     */
    public static void record(String path, int type) {
        PreferenceHelper.putString("APK_RECORD_" + type, path);
    }
}
