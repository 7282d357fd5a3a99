// Stand-in for the host sandbox program (the virtual environment the games run in): it keeps the
// bound float client and the context, "installs" an apk that exists and launches through the host,
// and hands a volume key to the bound float client.
package com.xxtengine.virtual.bootstrap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public class VirtualBootstrap {

    private static Context sContext;
    private static Object sFloatClient;
    private static boolean sReady;

    public static void bindFloatClient(Context context, Object floatClient) {
        sContext = context;
        sFloatClient = floatClient;
    }

    public static void initVirtualEnvironment(Context context) {
        sContext = context;
        sReady = true;
    }

    public static Context getAppContext() {
        return sContext == null ? null : sContext.getApplicationContext();
    }

    public static PackageManager getPackageManager() {
        return sContext.getPackageManager();
    }

    public static boolean isShadowReady() {
        return sReady;
    }

    public static boolean installApp(String apkPath) {
        return apkPath != null && new File(apkPath).exists();
    }

    public static boolean launchApp(String pkg) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getAppContext().startActivity(intent);
        return true;
    }

    public static void sendVolumeKey(boolean volumeUp) throws Exception {
        sFloatClient.getClass().getMethod("onVolumeChange", boolean.class).invoke(sFloatClient, volumeUp);
    }
}
