/*
 * Stores the library apps in the preferences file as one JSON string per package, read and written
 * only through read and write. addApp merges the new app with any stored record before writing,
 * and recordLaunch bumps one counter in place. Every list is rebuilt from the file on each call,
 * and getInstalledAppMap pairs the device's packages with the stored counts. Nested calls such as
 * addApp into getAddedApps work because Java monitors are reentrant.
 */
package com.veltevio.base.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xxlib.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps of the game library, kept in the preferences file "app_repository" as one JSON record
 * per package. Methods are synchronized: the main thread and BackgroundExecutor both call them.
 * Every list holds fresh objects read from the store.
 */
public class AppRepository {

    /**
     * Created lazily; the synchronized getInstance makes sure only one instance is made.
     */
    private static AppRepository instance;

    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    /**
     * A known package keeps its order and counts; a new one is placed after the others.
     */
    public synchronized void addApp(AppInfo app) {
        // The incoming name, paths, version and enabled flag overwrite the stored ones, while
        // order and counts are kept. For example, a stored record with order 3 and 2 launches
        // keeps both.
        AppInfo old = read(app.packageName);
        if (old != null) {
            app.order = old.order;
            app.stats = old.stats;
        } else {
            // For a new package with stored orders 1, 2 and 5 the result is 6; an empty library
            // gives order 1.
            int max = 0;
            for (AppInfo a : getAddedApps()) {
                max = Math.max(max, a.order);
            }
            app.order = max + 1;
        }
        write(app);
    }

    public synchronized void removeApp(AppInfo app) {
        // commit writes to disk before returning; an unknown package leaves the file unchanged.
        store().edit().remove(app.packageName).commit();
    }

    public synchronized List<AppInfo> getAddedApps() {
        List<AppInfo> apps = new ArrayList<>();
        // Every key in the file is treated as a package; records that fail to parse are skipped,
        // and the list follows the map's iteration order, not the order field.
        for (String pkg : store().getAll().keySet()) {
            AppInfo app = read(pkg);
            if (app != null) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Apps launched or run at least once.
     */
    public synchronized List<AppInfo> getRecentApps() {
        return getAppsByUse(true);
    }

    public synchronized List<AppInfo> getNormalApps() {
        return getAppsByUse(false);
    }

    private List<AppInfo> getAppsByUse(boolean used) {
        List<AppInfo> apps = new ArrayList<>();
        for (AppInfo app : getAddedApps()) {
            // read always fills stats, so it is never null here. Example: 0 launches and 1 run
            // sums to 1, so the app counts as recent.
            if ((app.stats.launchCount + app.stats.runCount > 0) == used) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * The device's installed apps without the system ones, keyed by package.
     */
    public synchronized Map<String, AppInfo> getInstalledAppMap() {
        PackageManager pm = AppUtils.getContext().getPackageManager();
        Map<String, AppInfo> map = new HashMap<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Entries without application info and system apps are left out.
            if (appInfo == null || (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.appName = appInfo.loadLabel(pm).toString();
            app.packageName = info.packageName;
            // A missing version name becomes an empty string.
            app.versionName = info.versionName == null ? "" : info.versionName;
            app.versionCode = info.versionCode;
            app.apkPath = appInfo.sourceDir;
            app.stats = getStats(app.appName, app.packageName, app.versionName);
            map.put(app.packageName, app);
        }
        return map;
    }

    /**
     * The stored counts of the package, or zeros.
     */
    public synchronized AppInfo.Stats getStats(String appName, String pkg, String versionName) {
        AppInfo app = read(pkg);
        // A package not in the library gets zero counts.
        return app != null ? app.stats : new AppInfo.Stats();
    }

    public synchronized void recordLaunch(String pkg) {
        AppInfo app = read(pkg);
        // An unknown package is ignored; no record is created for it.
        if (app != null) {
            app.stats.launchCount++;
            write(app);
        }
    }

    private SharedPreferences store() {
        return AppUtils.getContext().getSharedPreferences("app_repository", Context.MODE_PRIVATE);
    }

    private AppInfo read(String pkg) {
        String json = store().getString(pkg, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            AppInfo app = new AppInfo();
            // Missing keys read back as defaults: empty string, 0 or false.
            app.appName = o.optString("appName");
            app.packageName = pkg;
            app.versionName = o.optString("versionName");
            app.apkPath = o.optString("apkPath");
            app.versionCode = o.optInt("versionCode");
            app.enabled = o.optBoolean("enabled");
            app.order = o.optInt("order");
            app.stats = new AppInfo.Stats();
            app.stats.launchCount = o.optInt("launchCount");
            app.stats.runCount = o.optInt("runCount");
            return app;
        } catch (JSONException e) {
            // A corrupt record is treated like a missing one by every caller.
            return null;
        }
    }

    private void write(AppInfo app) {
        try {
            // JSONObject.put with a null value drops the key, so a null name or path reads back as
            // an empty string.
            JSONObject o = new JSONObject()
                    .put("appName", app.appName)
                    .put("versionName", app.versionName)
                    .put("apkPath", app.apkPath)
                    .put("versionCode", app.versionCode)
                    .put("enabled", app.enabled)
                    .put("order", app.order)
                    .put("launchCount", app.stats.launchCount)
                    .put("runCount", app.stats.runCount);
            store().edit().putString(app.packageName, o.toString()).commit();
        } catch (JSONException e) {
            // Turned into an unchecked exception so callers of addApp and recordLaunch need no
            // catch.
            throw new IllegalStateException(e);
        }
    }
}
