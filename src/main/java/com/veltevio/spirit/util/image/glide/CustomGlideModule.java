/*
 * Configures Glide for the whole app. applyOptions points Glide's disk cache at the configured
 * image cache directory, caps it at 150MB and asks for RGB_565 decoding. registerComponents adds
 * nothing. The two static helpers report the memory-cache and bitmap-pool sizes that Glide
 * computes for the current device.
 */
package com.veltevio.spirit.util.image.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.veltevio.spirit.config.OcrPaths;
import com.xxlib.utils.AppUtils;

import java.io.File;

/**
 * Glide global configurations
 */
public class CustomGlideModule implements GlideModule {

    private static final String TAG = "GPGlideModule";
    private static final int GLIDE_DISK_CACHE_SIZE = 150 * 1024 * 1024; // 150MB

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        try {
            // Bitmap 缓存目录
            File dir = new File(OcrPaths.imageCacheDir);
            // DiskLruCacheFactory takes a parent folder and a child folder name, so the configured
            // path is split; for example "/a/b" becomes "/a" and "b". RGB_565 stores 2 bytes per
            // pixel with no alpha, against 4 for ARGB_8888.
            builder.setDiskCache(new DiskLruCacheFactory(dir.getParent(), dir.getName(), GLIDE_DISK_CACHE_SIZE))
                    .setDecodeFormat(DecodeFormat.PREFER_RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    /**
     * Each call builds a new MemorySizeCalculator; the result is not cached here.
     */
    public static int getMemoryCacheSize() {
        return new MemorySizeCalculator(AppUtils.getContext()).getMemoryCacheSize();
    }

    public static int getBitmapPoolSize() {
        // Builds a fresh calculator on each call, as getMemoryCacheSize does.
        return new MemorySizeCalculator(AppUtils.getContext()).getBitmapPoolSize();
    }
}
