package com.veltevio.spirit.util.image.glide;

import android.content.Context;

import com.b.a.d.a_2;
import com.b.a.d.b.b.i;
import com.b.a.g_2;
import com.b.a.h_2;
import com.veltevio.spirit.config.OcrPaths;
import com.xxlib.utils.AppUtils;

import java.io.File;

/**
 * Glide global configurations
 */
public class CustomGlideModule implements com.b.a.f.a {

    private static final String TAG = "GPGlideModule";
    /**
     * 150 * 1024 * 1024 = 157,286,400 bytes, which still fits in an int.
     */
    private static final int GLIDE_DISK_CACHE_SIZE = 150 * 1024 * 1024; // 150MB

    @Override
    public void applyOptions(Context context, h_2 builder) {
        try {
            // Bitmap 缓存目录
            File dir = new File(OcrPaths.imageCacheDir);
            // The directory is passed as parent path plus name; getParent() returns null when
            // imageCacheDir has no parent part.
            builder.a(new com.b.a.d.b.b.d(dir.getParent(), dir.getName(), GLIDE_DISK_CACHE_SIZE))
                    .a(a_2.PREFER_RGB_565);
        } catch (Exception e) {
            // Failures are printed and swallowed, so applyOptions keeps only the settings made
            // before the exception.
            e.printStackTrace();
        }
    }

    @Override
    public void registerComponents(Context context, g_2 glide) {
    }

    /**
     * Each call builds a new i; the result is not cached here.
     */
    public static int getMemoryCacheSize() {
        return new i(AppUtils.getContext()).a();
    }

    public static int getBitmapPoolSize() {
        return new i(AppUtils.getContext()).b();
    }
}
