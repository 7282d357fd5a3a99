/*
 * install hands an APK file to the system installer through an ACTION_VIEW intent with the APK
 * MIME type; launch starts an installed package through its launcher intent and returns false when
 * the package has none.
 */
package com.veltevio.basic_lib.devicecheck;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.xxlib.utils.AppUtils;

import java.io.File;

/**
 * Opens the system installer for an APK and launches installed apps.
 */
public class AppInstaller {

    public static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Required because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, passing a file URI to another app throws, so a content URI is
            // used; the authority must match a FileProvider declared as <package>.fileprovider, or
            // this call throws.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Lets the installer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * False when the package has no launcher entry.
     */
    public static boolean launch(String packageName) {
        Context context = AppUtils.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // The app context is not an Activity, so the launch needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
