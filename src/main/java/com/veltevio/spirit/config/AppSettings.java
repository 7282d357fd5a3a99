package com.veltevio.spirit.config;

import com.xxlib.utils.prefs.PreferenceHelper;

public class AppSettings {

    public static final String dbFileName = "data_report.db";

    /**
     * The in-app switch between the servers is not offered.
     */
    public static final boolean allowTestOverride = false;

    public static boolean isTestEnv = PreferenceHelper.getBoolean("TEST_SERVER_CONFIG", false);
}
