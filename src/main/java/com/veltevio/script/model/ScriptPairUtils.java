package com.veltevio.script.model;

import android.content.Context;
import android.util.DisplayMetrics;

import com.proto.model.ScriptPairProto;

import java.util.List;

/**
 * Matches the script's supported resolutions against a screen size, in either orientation.
 */
public class ScriptPairUtils {

    public static boolean isScreenSupported(Context context, List<ScriptPairProto.Resolution> resolutions) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return containsResolution(metrics.widthPixels, metrics.heightPixels, resolutions);
    }

    public static boolean containsResolution(int width, int height, List<ScriptPairProto.Resolution> resolutions) {
        for (ScriptPairProto.Resolution resolution : resolutions) {
            if ((resolution.getWidth() == width && resolution.getHeight() == height)
                    || (resolution.getWidth() == height && resolution.getHeight() == width)) {
                return true;
            }
        }
        return false;
    }

    public static int getDpiBucket(int width) {
        return width * 160 / 360;
    }

    public static ScriptPairProto.Resolution findSmallestResolution(List<ScriptPairProto.Resolution> resolutions) {
        ScriptPairProto.Resolution smallest = null;
        for (ScriptPairProto.Resolution resolution : resolutions) {
            if (smallest == null || (long) resolution.getWidth() * resolution.getHeight()
                    < (long) smallest.getWidth() * smallest.getHeight()) {
                smallest = resolution;
            }
        }
        return smallest;
    }
}
