/*
 * Contract for showing an image URL in a view, optionally with a resource-id or Drawable
 * placeholder; GlideImageLoader implements it.
 */
package com.veltevio.spirit.util.image.glide;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface ImageLoader {

    void display(View imageView, String imageUrl);

    void displayWithPlaceholder(View imageView, String imageUrl, int placeholderDrawableRes);

    void displayWithDrawable(View imageView, String imageUrl, Drawable placeholder);

}
