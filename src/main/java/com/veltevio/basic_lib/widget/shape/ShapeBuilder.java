/*
 * Wraps a GradientDrawable and forwards drawing, alpha and filters to it. On top of that it adds
 * pill-shaped ends sized from the bounds and a pressed tint. Setters return this for chaining, and
 * each gradient setter reapplies the colors, so they take effect in any call order.
 */
package com.veltevio.basic_lib.widget.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * A solid or gradient shape with optional rounded ends; with ripple it darkens while pressed.
 */
public class ShapeBuilder extends Drawable {

    private final GradientDrawable shape = new GradientDrawable();
    private boolean rounded;
    private boolean gradient;
    private boolean ripple;
    /**
     * Gradient colors as parsed ints; each is 0 (transparent) until set.
     */
    private int startColor;
    private int endColor;

    public ShapeBuilder(Context context) {
    }

    public ShapeBuilder setRounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }

    public ShapeBuilder setCornerRadius(int radius) {
        shape.setCornerRadius(radius);
        return this;
    }

    public ShapeBuilder setColor(int color) {
        shape.setColor(color);
        return this;
    }

    public ShapeBuilder setGradient(boolean gradient) {
        this.gradient = gradient;
        // Calling setGradient(true) after the colors applies them; calling it with false leaves
        // any colors already applied.
        updateGradient();
        return this;
    }

    public ShapeBuilder setStartColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        startColor = Color.parseColor(color);
        updateGradient();
        return this;
    }

    public ShapeBuilder setEndColor(String color) {
        endColor = Color.parseColor(color);
        updateGradient();
        return this;
    }

    public ShapeBuilder setRipple(boolean ripple) {
        this.ripple = ripple;
        return this;
    }

    private void updateGradient() {
        if (gradient) {
            // Runs left to right, with the start color on the left.
            shape.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            shape.setColors(new int[]{startColor, endColor});
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        shape.setBounds(bounds);
        if (rounded) {
            // Half the height makes each end a semicircle: bounds 40 px high get a radius of 20.
            // This replaces any radius from setCornerRadius each time the bounds change.
            shape.setCornerRadius(bounds.height() / 2f);
        }
    }

    @Override
    public boolean isStateful() {
        // Views pass their drawable state only to drawables that report themselves stateful, so
        // without ripple, presses do not reach onStateChange.
        return ripple;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            // Scans the whole state set, since pressed can sit at any position.
            pressed |= s == android.R.attr.state_pressed;
        }
        // SRC_ATOP draws the translucent black only over the shape's own pixels, darkening it
        // while the area outside the corners stays clear. When released, the filter is removed.
        shape.setColorFilter(pressed ? new PorterDuffColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP) : null);
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        shape.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        shape.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shape.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
