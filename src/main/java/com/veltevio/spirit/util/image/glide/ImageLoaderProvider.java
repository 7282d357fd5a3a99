/*
 * Lazily creates and hands out one shared GlideImageLoader. Because getInstance is synchronized on
 * the class, concurrent first calls still create a single provider and a single loader.
 */
package com.veltevio.spirit.util.image.glide;

public class ImageLoaderProvider {

    private static ImageLoaderProvider sInstance;

    private static GlideImageLoader sLoader;

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoaderProvider();
        }
        return sInstance.getLoader();
    }

    private synchronized ImageLoader getLoader() {
        if (sLoader == null) {
            sLoader = new GlideImageLoader();
        }
        return sLoader;
    }
}
