/*
 * Caches application icons from the virtual package manager, keyed by package name, in an LRU map
 * whose capacity is the installed package count when the class loads. Entries hold soft
 * references, so the system may clear an icon under memory pressure and the next lookup loads it
 * again.
 */
package com.veltevio.spirit.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.xxtengine.virtual.bootstrap.VirtualBootstrap;

import java.lang.ref.SoftReference;

/**
 * 缓存应用图标。
 */
public class AppIconCache {

    private static final LruCache iconCache;

    /**
     * 根据已安装的应用数量决定缓存区大小
     */
    static {
        // LruCache counts entries by default, so this gives one slot per package installed when
        // the class loads, and at least one.
        int size = VirtualBootstrap.getPackageManager().getInstalledPackages(0).size();
        iconCache = new LruCache<String, SoftReference<Drawable>>(Math.max(1, size));
    }

    public static Drawable getAppIcon(String pkgName) {
        SoftReference<Drawable> ref = (SoftReference<Drawable>) iconCache.get(pkgName);
        // A miss, or a reference the collector has cleared, reloads the icon; an unknown package
        // stores a null reference, which is then reloaded on every call.
        if (ref == null || ref.get() == null) {
            ref = new SoftReference(loadAppIcon(pkgName));
            iconCache.put(pkgName, ref);
        }
        return ((SoftReference<Drawable>) iconCache.get(pkgName)).get();
    }

    private static Drawable loadAppIcon(String pkgName) {
        try {
            PackageManager pm = VirtualBootstrap.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);
            return applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
