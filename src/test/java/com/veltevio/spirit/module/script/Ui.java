package com.veltevio.spirit.module.script;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.veltevio.spirit.config.OcrPaths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Small helpers of the home and web tests: wait while the main looper runs, read texts, find the
 * float views (dialogs added to the window manager) by a text they show.
 */
final class Ui {

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** Taps the view, then lets the main looper run (ButterKnife's click guard waits on it). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts the statics back for a new test's Application: ButterKnife's click guard, the file
     * provider's roots and the folders made once from the first Application's files folder.
     */
    static void freshStatics() throws Exception {
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        setStatic(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        String base = RuntimeEnvironment.getApplication().getFilesDir() + "/spirit/";
        setStatic(OcrPaths.class, "downloadsDir", base + "downloads/");
        setStatic(OcrPaths.class, "splashDir", base + "splash/");
        setStatic(OcrPaths.class, "splashInfoPath", base + "splash/splash_info");
        setStatic(OcrPaths.class, "tessdataDir", base + "tessdata/");
        setStatic(OcrPaths.class, "OCR_INFO_FILE", base + "ocr_info.json");
        setStatic(OcrPaths.class, "imageCacheDir", base + "image_cache");
        new java.io.File(OcrPaths.downloadsDir).mkdirs();
        new java.io.File(OcrPaths.splashDir).mkdirs();
        new java.io.File(OcrPaths.tessdataDir).mkdirs();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown float view (window) holding a view with this text, or null. */
    static View floatView(String text) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (withText(root, text) != null) {
                return root;
            }
        }
        return null;
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void setStatic(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void setField(Object target, String field, Object value) throws Exception {
        java.lang.reflect.Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
