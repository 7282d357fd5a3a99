/*
 * A single smoke run that reports through System.out instead of asserting. It polls the splash
 * Activity in real and simulated time, and if the home screen never opens it prints that and
 * returns rather than failing. Otherwise it dumps every visible non-empty TextView and renders the
 * home screen at a fixed size into a PNG.
 */
package com.veltevio.spirit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltevio.spirit.module.script.view.activity.MainActivity;
import com.veltevio.spirit.module.script.view.activity.SplashActivity;
import com.veltevio.spirit.testing.TestSupport;
import com.veltevio.stub.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a launcher does, under Robolectric. It starts the back-end
 * stand-in, lets Robolectric create SpiritApplication from the manifest, starts the launcher
 * Activity, lets the splash time pass until the home screen shows, prints the texts the screen
 * shows and writes target/home.png. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServer() {
        // Runs once for the class, before Robolectric's per-test setup, so the server is up before
        // the application and the splash make their first requests.
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + StandInServer.baseUrl());
        System.out.println("application: " + org.robolectric.RuntimeEnvironment.getApplication().getClass().getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // At most 200 rounds of 50 ms of real sleep plus 100 ms of simulated main-looper time,
        // which is about 10 s of wall time and 20 s of simulated time before giving up.
        for (int i = 0; i < 200 && next == null; i++) {
            // Real sleep gives background threads time to work, since idling the looper only
            // advances simulated time on the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("the splash did not open the home screen");
            return;
        }
        System.out.println("splash opened: " + next.getComponent().getClassName());
        // Built from the Intent the splash started, so any extras the splash put on it reach
        // MainActivity.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.settle(2000);
        View root = home.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("home screen shows:" + texts);
        // Measured and laid out by hand at exactly 720x1280, because no real window sizes the
        // decor view, and it needs a size before it can be drawn into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    private static void collect(View v, StringBuilder out) {
        // GONE and INVISIBLE views are both skipped, together with all their children, so the
        // output lists only what is on screen.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out; each text goes on its own indented line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("\n  ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
