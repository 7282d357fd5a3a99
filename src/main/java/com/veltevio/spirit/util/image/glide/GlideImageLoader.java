/*
 * Loads an image URL as a Bitmap with Glide and shows it in a View, with a fade-in and disk
 * caching of both the source and the transformed result. The public methods funnel into two
 * loaders. Resource-id placeholders go through displayWithOptions to loadImageFull, and Drawable
 * placeholders go to loadImageWithDrawable. Each loader branches on the view type: for an
 * ImageView, Glide sets the bitmap; for any other View, the bitmap becomes the background through
 * a ViewTarget. An optional BitmapCallback receives the bitmap, or null on failure; in several
 * branches, passing a callback means the loader no longer puts the bitmap on the view itself.
 */
package com.veltevio.spirit.util.image.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.xxlib.utils.LogUtils.Logger;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void display(View view, String imageUrl) {
        // Id 0 means no placeholder, because loadImageFull only applies ids greater than 0.
        displayWithPlaceholder(view, imageUrl, 0);
    }

    @Override
    public void displayWithPlaceholder(View view, String imageUrl, int placeholderDrawableRes) {
        // Passing no callback lets the loaders display the bitmap on the view themselves.
        displayWithPlaceholderCallback(view, imageUrl, placeholderDrawableRes, null);
    }

    public void displayWithPlaceholderCallback(View view, String imageUrl, int placeholderDrawableRes, BitmapCallback bitmapCallback) {
        // Always centre-crops an ImageView; the same resource id serves as placeholder and error
        // drawable.
        displayWithOptions(view, imageUrl, placeholderDrawableRes, true, bitmapCallback);
    }

    @Override
    public void displayWithDrawable(View view, String imageUrl, Drawable placeholder) {
        displayWithDrawableCallback(view, imageUrl, placeholder, null);
    }

    public void displayWithDrawableCallback(View view, String imageUrl, Drawable placeholder, BitmapCallback bitmapCallback) {
        // An error id of -1 fails the "> 0" checks, so only the given Drawable, if it is non-null,
        // is used as the error and placeholder image.
        loadImageWithDrawable(view, imageUrl, placeholder, -1, bitmapCallback);
    }

    private void displayWithOptions(View view, String imageUrl, int placeholder, boolean centerCrop, BitmapCallback bitmapCallback) {
        loadImageFull(view, imageUrl, placeholder, placeholder, centerCrop, bitmapCallback);
    }

    /**
     * Notice parameter view must not be null
     *
     * @param view                     The view that is ready to display the image
     * @param imageUrl                 Image url
     */
    private void loadImageWithDrawable(final View view, final String imageUrl, Drawable placeholderDrawable,
                                       int errorDrawableRes, final BitmapCallback bitmapCallback) {
        // Glide ties the request to the lifecycle it derives from the view's context.
        RequestManager mRequestManager = getRequestManager(view);
        if (view instanceof android.widget.ImageView) {
            ImageView imageView = (ImageView) view;
            // In this branch the image is always center-cropped, unlike in loadImageFull, where
            // cropping is optional.
            BitmapRequestBuilder<String, Bitmap> drawableTypeRequest = mRequestManager
                    .load(imageUrl)
                    .asBitmap()
                    .animate(android.R.anim.fade_in)
                    .centerCrop();
            if (errorDrawableRes > 0) {
                drawableTypeRequest.error(errorDrawableRes).placeholder(errorDrawableRes);
            }
            // This runs after the id-based calls, so a non-null Drawable replaces any error or
            // placeholder set from a resource id.
            if (placeholderDrawable != null) {
                drawableTypeRequest.error(placeholderDrawable).placeholder(placeholderDrawable);
            }
            // In the ImageView branch the listener is always attached, and the callback is
            // null-checked inside it.
            drawableTypeRequest.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    if (null != bitmapCallback) {
                        bitmapCallback.onBitmapReady(null);
                    }
                    // Returning false lets Glide carry on as usual and show the error drawable on
                    // the ImageView.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Removes any background drawable from the view before Glide puts the bitmap
                    // into the ImageView.
                    view.setBackgroundDrawable(null);
                    if (null != bitmapCallback) {
                        bitmapCallback.onBitmapReady(resource);
                    }
                    // Returning false lets Glide still set the bitmap on the ImageView, so the
                    // callback is an extra notification here.
                    return false;
                }
            });
            // DiskCacheStrategy.ALL caches both the downloaded data and the decoded, transformed
            // result.
            drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } else {
            BitmapRequestBuilder<String, Bitmap> drawableTypeRequest = mRequestManager.load(imageUrl).asBitmap().animate(android.R.anim.fade_in);
            if (errorDrawableRes > 0) {
                drawableTypeRequest.error(errorDrawableRes).placeholder(errorDrawableRes);
            }
            if (placeholderDrawable != null) {
                drawableTypeRequest.error(placeholderDrawable).placeholder(placeholderDrawable);
            }
            // Here the listener is only added when a callback exists.
            if (null != bitmapCallback) {
                drawableTypeRequest.listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        bitmapCallback.onBitmapReady(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        bitmapCallback.onBitmapReady(resource);
                        return false;
                    }
                });
            }
            // The background is set only when there is no callback; with a callback the view is
            // left unchanged and the callback decides what to do with the bitmap.
            drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL).into(new ViewTarget<View, Bitmap>(view) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (null == bitmapCallback) {
                        view.setBackgroundDrawable(new BitmapDrawable(resource));
                    }
                }
            });
        }
    }

    /**
     * Notice parameter view must not be null
     *
     * @param view                     The view that is ready to display the image
     * @param imageUrl                 Image url
     */
    private void loadImageFull(final View view, final String imageUrl, int placeHolderDrawableRes,
                               int errDrawableRes, boolean centerCrop, final BitmapCallback bitmapCallback) {
        // centerCrop only affects the ImageView branch; the plain View branch ignores it.
        RequestManager mRequestManager = getRequestManager(view);
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            BitmapRequestBuilder<String, Bitmap> drawableTypeRequest = mRequestManager.load(imageUrl).asBitmap().animate(android.R.anim.fade_in);
            if(centerCrop) {
                drawableTypeRequest.centerCrop();
            }
            // From displayWithOptions both ids are equal, so a positive id goes through here and
            // the same drawable is passed to both error and placeholder.
            if (errDrawableRes > 0) {
                drawableTypeRequest.error(view.getResources().getDrawable(errDrawableRes));
                if (placeHolderDrawableRes > 0) {
                    drawableTypeRequest.placeholder(view.getResources().getDrawable(placeHolderDrawableRes));
                }
            } else if (placeHolderDrawableRes > 0) {
                // When only the placeholder id is positive, the same drawable is also used as the
                // error image.
                drawableTypeRequest.error(view.getResources().getDrawable(placeHolderDrawableRes)).placeholder(view.getResources().getDrawable(placeHolderDrawableRes));
            }
            if (null != bitmapCallback) {
                drawableTypeRequest.listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        bitmapCallback.onBitmapReady(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        bitmapCallback.onBitmapReady(resource);
                        Logger.log("GPGlideLoader", "onFinish");
                        return false;
                    }
                });
                // With a callback the target is an empty ViewTarget: Glide still loads and caches
                // the image and fires the listener, but the ImageView is not updated, so the
                // callback must display the bitmap.
                drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL).into(new ViewTarget<ImageView, Bitmap>(imageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    }
                });
            } else {
                // Without a callback Glide puts the bitmap into the ImageView directly, together
                // with its placeholder and error drawables.
                drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        } else {
            // Plain View branch: no crop is applied, whatever centerCrop says.
            BitmapRequestBuilder<String, Bitmap> drawableTypeRequest = mRequestManager.load(imageUrl).asBitmap().animate(android.R.anim.fade_in);
            if (errDrawableRes > 0) {
                drawableTypeRequest.error(view.getResources().getDrawable(errDrawableRes));
                if (placeHolderDrawableRes > 0) {
                    drawableTypeRequest.placeholder(view.getResources().getDrawable(placeHolderDrawableRes));
                }
            } else if (placeHolderDrawableRes > 0) {
                drawableTypeRequest.error(view.getResources().getDrawable(placeHolderDrawableRes)).placeholder(view.getResources().getDrawable(placeHolderDrawableRes));
            }
            if (null != bitmapCallback) {
                drawableTypeRequest.listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        bitmapCallback.onBitmapReady(null);
                        return false;
                    }

                    // This branch logs before calling the callback, while the ImageView branch
                    // logs after it.
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Logger.log("GPGlideLoader", "onFinish");
                        bitmapCallback.onBitmapReady(resource);
                        return false;
                    }
                });
            }
            // As in loadImageWithDrawable, the bitmap becomes the view's background only when no
            // callback is given.
            drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.ALL).into(new ViewTarget<View, Bitmap>(view) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (null == bitmapCallback) {
                        view.setBackgroundDrawable(new BitmapDrawable(resource));
                    }
                }
            });
        }
    }

    private RequestManager getRequestManager(View view) {
        // Throws if view is null, which is why every loader requires a non-null view.
        return Glide.with(view.getContext());
    }
}
