package com.veltevio.spirit.util.image.glide;

import android.graphics.Bitmap;

public interface BitmapCallback {

    /**
     * bitmap is null when loading fails, so implementations must handle null.
     */
    void onBitmapReady(Bitmap bitmap);
}
