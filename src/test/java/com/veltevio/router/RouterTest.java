/*
 * Checks Router navigation from the Application context. A registered route must start its
 * Activity with its string and binder extras and the new-task flag. A route that has no route info
 * must make navigate return false and start nothing.
 */
package com.veltevio.router;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;

import com.veltevio.spirit.module.common.view.activity.SimpleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void routeReachesItsActivityWithExtrasAndAnUnknownRouteStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Binder observer = new Binder();
        assertTrue(Router.build("web").withString("webview_title", "t").withString("webview_url", "http://127.0.0.1/x")
                .withExtra("observer", observer).navigate(app));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/x", intent.getStringExtra("webview_url"));
        // Identity is checked, not equality, so the Binder must reach the Intent's extras as the
        // very object that was passed to withExtra.
        assertSame(observer, intent.getExtras().getBinder("observer"));
        // Starting an Activity from a non-Activity context such as the Application requires
        // FLAG_ACTIVITY_NEW_TASK, so navigate must add it.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a route the code names that has no screen here
        assertNull(Router.getRouteInfo("income_outcome_list"));
        assertFalse(Router.build("income_outcome_list").navigate(app));
        // Null means a failed navigate did not start any Activity in its place.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
