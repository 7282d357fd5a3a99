package com.veltevio.base.app;

import android.graphics.drawable.Drawable;

/**
 * One app of the game library. enabled is true once the app is in the sandbox: imports from the
 * sandbox set it, apps the user adds from the device start without it.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;
    public String apkPath;
    public int versionCode;
    public boolean enabled;
    public int order;
    public Drawable icon;
    public Stats stats;

    public Drawable getIcon() {
        return icon;
    }

    public static class Stats {
        int launchCount;
        int runCount;

        public int getLaunchCount() {
            return launchCount;
        }

        public int getRunCount() {
            return runCount;
        }
    }
}
