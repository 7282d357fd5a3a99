/*
 * Tracks the Application and its activities once init registers lifecycle callbacks, so the rest
 * of the app can reach a context, the resumed activity and app metadata statically. init must run
 * first: until then getContext returns null and the methods that dereference sApplication throw.
 * Activities are held only through weak references, which are added on create, pruned on destroy,
 * and used by exitApp to finish them all.
 */
package com.xxlib.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    private static Application sApplication;
    /**
     * Set on each resume and cleared only when the activity it points at is destroyed.
     */
    private static WeakReference<Activity> sCurrentActivity;
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();

    public static void init(Application application) {
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(new WeakReference<>(activity));
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sCurrentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Walks backwards so removing an index doesn't shift the ones still to visit; also
                // drops references whose activity was already collected.
                for (int i = sActivities.size() - 1; i >= 0; i--) {
                    Activity a = sActivities.get(i).get();
                    if (a == null || a == activity) {
                        sActivities.remove(i);
                    }
                }
                // Another activity may have resumed since, in which case the reference is left
                // alone.
                if (sCurrentActivity != null && sCurrentActivity.get() == activity) {
                    sCurrentActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return sApplication;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity == null ? null : sCurrentActivity.get();
    }

    public static String getPackageName() {
        return sApplication.getPackageName();
    }

    public static String getProcessName() {
        return Application.getProcessName();
    }

    public static boolean isSameProcess(String a, String b) {
        return a != null && a.equals(b);
    }

    public static String getAppName() {
        return String.valueOf(sApplication.getApplicationInfo().loadLabel(sApplication.getPackageManager()));
    }

    /**
     * Null when the lookup fails, which the version getters turn into "" and 0.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo(sApplication);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static void exitApp(Activity activity, String packageName) {
        // Iterates over a copy so the list can change during the finish calls without breaking the
        // loop; the given activity is finished last.
        for (WeakReference<Activity> ref : new ArrayList<>(sActivities)) {
            Activity a = ref.get();
            if (a != null && a != activity) {
                a.finish();
            }
        }
        activity.finish();
    }
}
