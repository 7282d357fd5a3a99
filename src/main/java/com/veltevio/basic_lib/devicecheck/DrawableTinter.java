/*
 * Paints a drawable in one solid color while keeping its shape, and passes null through.
 */
package com.veltevio.basic_lib.devicecheck;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public class DrawableTinter {

    /**
     * Returns a tinted copy; null stays null.
     */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource.
        Drawable tinted = drawable.mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colors with the given one.
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }
}
