/*
 * Picks one of six built-in default icons at random, either as a loaded Drawable or as its
 * resource id, avoiding a repeat of the previous pick. Both lists are filled lazily on first use
 * and refilled whenever they hold fewer than six entries. The two methods share one lastIndex, so
 * a pick from one list changes which index the other avoids.
 */
package com.veltevio.spirit.util;

import android.graphics.drawable.Drawable;

import com.veltevio.spirit.R;
import com.xxlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Random;

/**
 * 从默认图片列表中随机拾取默认图片，避免与上次相同
 */
public class DefaultIconPicker {
    /**
     * Starts at 0, so the first pick from either list never returns index 0.
     */
    private static int lastIndex;
    private static ArrayList drawables = null;
    private static ArrayList resIds = null;

    public static Drawable nextDrawable() {
        ensureDrawables();

        // Seeded from the clock, so two calls within the same millisecond draw the same index
        // before the repeat check.
        Random r = new Random(System.currentTimeMillis());
        int index = r.nextInt(drawables.size());
        // A repeat is moved one step forward, wrapping at the end: with six icons and lastIndex 5,
        // a draw of 5 becomes 6 and then 0.
        if (index == lastIndex) {
            ++index;
            if (index >= drawables.size()) {
                index = 0;
            }
        }
        lastIndex = index;
        return (Drawable) drawables.get(lastIndex);
    }

    public static int nextResId() {
        ensureResIds();

        Random r = new Random(System.currentTimeMillis());
        int index = r.nextInt(resIds.size());
        if (index == lastIndex) {
            ++index;
            if (index >= resIds.size()) {
                index = 0;
            }
        }
        lastIndex = index;
        return (Integer) resIds.get(lastIndex);
    }

    private static void ensureDrawables() {
        if (drawables == null) {
            drawables = new ArrayList();
        }

        // Fewer than six means the list is new or partly filled, so it is cleared and rebuilt in
        // the fixed order 1 to 6.
        if (drawables.size() < 6) {
            drawables.clear();
            drawables.add(AppUtils.getContext().getResources().getDrawable(R.drawable.common_icon_default_1));
            drawables.add(AppUtils.getContext().getResources().getDrawable(R.drawable.common_icon_default_2));
            drawables.add(AppUtils.getContext().getResources().getDrawable(R.drawable.common_icon_default_3));
            drawables.add(AppUtils.getContext().getResources().getDrawable(R.drawable.common_icon_default_4));
            drawables.add(AppUtils.getContext().getResources().getDrawable(R.drawable.common_icon_default_5));
            drawables.add(AppUtils.getContext().getResources().getDrawable(R.drawable.common_icon_default_6));
        }
    }

    private static void ensureResIds() {
        if (resIds == null) {
            resIds = new ArrayList();
        }

        if (resIds.size() < 6) {
            resIds.clear();
            resIds.add(R.drawable.common_icon_default_1);
            resIds.add(R.drawable.common_icon_default_2);
            resIds.add(R.drawable.common_icon_default_3);
            resIds.add(R.drawable.common_icon_default_4);
            resIds.add(R.drawable.common_icon_default_5);
            resIds.add(R.drawable.common_icon_default_6);
        }
    }
}
