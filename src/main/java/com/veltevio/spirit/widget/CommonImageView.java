/*
 * Image widget that starts loads through the shared ImageLoader and records the URL of the latest
 * request.
 */
package com.veltevio.spirit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.veltevio.spirit.util.image.glide.ImageLoaderProvider;
import com.xxlib.widget.RoundAngleImageView;

public class CommonImageView extends RoundAngleImageView {

    /**
     * Null until an image is first set.
     */
    private String url;

    public CommonImageView(Context context) {
        super(context);
    }

    public CommonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getUrl() {
        return url;
    }

    /**
     * The URL is stored once the load has been started, whether or not it succeeds, so getUrl
     * gives the last requested URL rather than the one confirmed as shown.
     */
    public void setImage(String url) {
        ImageLoaderProvider.getInstance().display(this, url);
        this.url = url;
    }

    /**
     * A null placeholder means no placeholder or error image.
     */
    public void setImage(String url, Drawable placeholder) {
        ImageLoaderProvider.getInstance().displayWithDrawable(this, url, placeholder);
        this.url = url;
    }

    /**
     * A placeholderRes of 0 or less means no placeholder. A positive id also serves as the error
     * image.
     */
    public void loadImage(String url, int placeholderRes) {
        ImageLoaderProvider.getInstance().displayWithPlaceholder(this, url, placeholderRes);
        this.url = url;
    }
}
