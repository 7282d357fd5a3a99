/*
 * Robolectric tests that drive the app's web pages and their two JavaScript bridges, the start-up
 * update check, network time sync and the no-net page, mostly against StandInServer. Pages are
 * opened with webview_title and webview_url extras. loaded() pulls the inner WebView out of
 * CommonWebView and fires onPageFinished so the page leaves its loading state. invoke() calls the
 * spiritJs bridge by reflection and then idles the main looper. EventBus subscribers and
 * StandInServer's latest version are undone in finally blocks so a failing test does not leak them
 * into the next one.
 */
package com.veltevio.spirit.module.script;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltevio.script.model.event.ScriptStateChangedEvent;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.account.view.activity.LoginBaseActivity;
import com.veltevio.spirit.module.common.CheckUpdateManager;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.time.NetTimeSync;
import com.veltevio.spirit.module.common.view.activity.EmptyNoNetActivity;
import com.veltevio.spirit.module.common.view.activity.SimpleWebViewActivity;
import com.veltevio.spirit.module.common.view.activity.UpdateDialogActivity;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.module.script.view.activity.BuyWebViewActivity;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.statusview.CommonWebView;
import com.veltevio.spirit.module.script.view.activity.MainActivity;
import com.veltevio.spirit.testing.TestSupport;
import com.veltevio.stub.StandInServer;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;

import static com.veltevio.spirit.testing.TestSupport.floatView;
import static com.veltevio.spirit.testing.TestSupport.nextStarted;
import static com.veltevio.spirit.testing.TestSupport.settle;
import static com.veltevio.spirit.testing.TestSupport.started;
import static com.veltevio.spirit.testing.TestSupport.text;
import static com.veltevio.spirit.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages and their bridges, the update check, net time and the no-net page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /**
     * Application used for system services, strings and activities started outside a page.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void simplePageShowsTitleWalksBackChoosesAFileAndClosesAndTheBuyPageOpensOnTheSameScreen() throws Exception {
        // Without the title and URL extras the page finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(SimpleWebViewActivity.class).setup().get().isFinishing());
        SimpleWebViewActivity page = open(SimpleWebViewActivity.class, "使用说明", StandInServer.baseUrl() + "/web/guide");
        assertEquals("使用说明", text(page, R.id.mid_title));
        WebView web = loaded(page);
        assertEquals(StandInServer.baseUrl() + "/web/guide", shadowOf(web).getLastLoadedUrl());
        // Once loaded, the title bar shows the web view's own title in place of the extra.
        assertEquals(web.getTitle(), text(page, R.id.mid_title));

        // With history, back steps the web view back once and keeps the page open.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        // While a custom full-screen view is shown, back leaves the page open and the web view
        // still attached.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(page), () -> { });
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertNotNull(web.getParent());

        // One-slot holder so the lambda below can store the chosen URIs.
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen[0] = value, null);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        assertEquals("/sdcard/a.png", chosen[0][0].getPath());

        // The right-hand title image closes the page.
        page.findViewById(R.id.right_img).performClick();
        assertTrue(page.isFinishing());

        // A user id is set and script info loaded first: the buy URL embeds the script's touch
        // product id, and a logged-out buy flow asks for login instead, as the no-net test shows.
        UserManager.getUserInfo().setUin(10001);
        ScriptInfoRepository.getInstance().refreshScriptInfo();
        waitFor(() -> ScriptInfoRepository.getInstance().getScriptInfo() != null);
        ViewJumpManager.buyScript(app, true);
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyWebViewActivity.class.getName(), buy.getComponent().getClassName());
        String url = StandInServer.baseUrl() + "/web/buy?script=" + ScriptInfoRepository.getInstance().getScriptInfo().getTouchProductId() + "&tab=1";
        assertEquals(url, buy.getStringExtra("webview_url"));
        // The buy page built from that intent loads the same URL.
        BuyWebViewActivity buyPage = Robolectric.buildActivity(BuyWebViewActivity.class, buy).setup().get();
        assertEquals(url, shadowOf(loaded(buyPage)).getLastLoadedUrl());
    }

    @Test
    public void pageBridgesTenginAndSpiritJsRunTheirCommands() throws Exception {
        SimpleWebViewActivity page = open(SimpleWebViewActivity.class, "", StandInServer.baseUrl() + "/web/buy?script=1");
        WebView web = loaded(page);
        // The tengin bridge is the CommonWebView itself, so its methods are called directly.
        CommonWebView tengin = (CommonWebView) shadowOf(web).getJavascriptInterface("tengin");

        tengin.onCopyText("ABC");
        assertEquals("ABC", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        tengin.showToast("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        tengin.jumpToLogin();
        assertEquals(LoginBaseActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Blanking the page makes the reload after the login notice visible: the last URL returns
        // to the buy page.
        web.loadUrl("about:blank");
        LoginManager.getInstance().notifyLoginState(1);
        waitFor(() -> (StandInServer.baseUrl() + "/web/buy?script=1").equals(shadowOf(web).getLastLoadedUrl()));

        tengin.onPayFinish();
        // Runs delayed main-thread work up to two seconds ahead, after which script info is
        // expected to be present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ScriptInfoRepository.getInstance().getScriptInfo() != null);

        // State 1 raises a floating dialog with the invalid-script title; state 2 shows the
        // free-script toast and closes the page.
        tengin.onNotifyScriptState(1);
        waitFor(() -> floatView(app.getString(R.string.main_text_spirit_invalid_dialog_title)) != null);
        tengin.onNotifyScriptState(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("该脚本为免费脚本，请直接运行。", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());

        SimpleWebViewActivity guide = open(SimpleWebViewActivity.class, "", StandInServer.baseUrl() + "/web/guide");
        WebView guideWeb = loaded(guide);
        // spiritJs is reached only by reflection, through invoke() below; each call carries a
        // command, a JSON parameter string and a callback id.
        Object bridge = shadowOf(guideWeb).getJavascriptInterface("spiritJs");
        // Counts ScriptStateChangedEvent posts, so the test can confirm that onPayFinish through
        // this bridge posts one.
        StateEvents events = new StateEvents();
        EventBus.getDefault().register(events);
        try {
            invoke(bridge, "setWebViewTitle", "{\"title\":\"新标题\"}", "1");
            assertEquals("新标题", text(guide, R.id.mid_title));
            invoke(bridge, "showToast", "{\"content\":\"来自页面\"}", "2");
            assertEquals("来自页面", ShadowToast.getTextOfLatestToast());
            invoke(bridge, "query", "{\"cmd\":\"logout\"}", "q");
            // Answers come back as evaluated JavaScript whose arguments start with the callback
            // id; here "q" is followed by "1".
            assertTrue(shadowOf(guideWeb).getLastEvaluatedJavascript().contains("\"q\",\"1\""));

            invoke(bridge, "showConfirm", "{\"title\":\"确认\",\"content\":\"继续吗\"}", "c");
            waitFor(() -> floatView("继续吗") != null);
            // Tapping OK in the confirm dialog answers "0" to callback c.
            floatView(app.getString(R.string.common_ok)).performClick();
            waitFor(() -> shadowOf(guideWeb).getLastEvaluatedJavascript().contains("\"c\",\"0\""));

            UserManager.getUserInfo().setUin(10001);
            invoke(bridge, "authorize", "{}", "a");
            // With a user id set, authorize replies through spiritJsCallback, guarded by a check
            // that it exists on window.
            assertTrue(shadowOf(guideWeb).getLastEvaluatedJavascript().startsWith("window.spiritJsCallback&&spiritJsCallback(\"a\""));
            invoke(bridge, "logout", "{}", "l");
            // logout clears the login that the user id above set up.
            assertFalse(UserManager.isLoggedIn());

            invoke(bridge, "jumpToLogin", "{}", "j");
            // Unlike tengin's jumpToLogin, this bridge starts login from the application rather
            // than the page.
            assertEquals(LoginBaseActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            invoke(bridge, "onPayFinish", "{}", "p");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            waitFor(() -> events.count > 0);
        } finally {
            // Unregistered even on failure so the subscriber never counts a later test's events.
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void updateCheckOpensTheDialogByItsRulesAndYesDownloadsAndInstalls() throws Exception {
        // A newer, unforced version on the server; the second argument marks a forced update, as
        // the next test uses.
        StandInServer.setLatestVersion("9.0.0", false);
        try {
            CheckUpdateManager.checkUpdateOnStart(app);
            Intent dialog = nextStarted();
            assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());

            // A second check in the same run opens nothing, even after two seconds of settling.
            CheckUpdateManager.checkUpdateOnStart(app);
            settle(2000);
            assertNull(shadowOf(app).peekNextStartedActivity());
            // After this update control is saved, the check opens the dialog again.
            CheckUpdateManager.saveUpdateControl(103, "9.0.0");
            CheckUpdateManager.checkUpdateOnStart(app);
            nextStarted();

            // The first dialog intent drives the activity; the update is unforced, so the No
            // button is visible.
            UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, dialog).setup().get();
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals(View.VISIBLE, shown.findViewById(R.id.common_dialog_btn_neg).getVisibility());
            // Yes starts an ACTION_VIEW intent and relabels itself with the install text.
            shown.findViewById(R.id.common_dialog_btn_pos).performClick();
            assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
            assertEquals(app.getString(R.string.update_install_btn_str), ((TextView) shown.findViewById(R.id.common_dialog_btn_pos)).getText().toString());
        } finally {
            // Clears the version so later tests see no update.
            StandInServer.setLatestVersion(null, false);
        }
    }

    @Test
    public void forcedUpdateFromTheHomeStartHasNoNo() throws Exception {
        StandInServer.setLatestVersion("9.0.0", true);
        try {
            // Setting up the home activity alone runs the update check; the dialog intent it
            // launched is then taken by class name.
            Robolectric.buildActivity(MainActivity.class).setup();
            Robolectric.buildActivity(UpdateDialogActivity.class, started("UpdateDialogActivity")).setup();
            // A forced update leaves no visible No button.
            assertNotEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_btn_neg).getVisibility());
        } finally {
            StandInServer.setLatestVersion(null, false);
        }
    }

    @Test
    public void netTimeComesFromTheStandInThenTicksEverySecond() throws Exception {
        // Ticks counts NetTimeSync objects posted on EventBus, one per tick.
        Ticks ticks = new Ticks();
        EventBus.getDefault().register(ticks);
        // Resets both statics by reflection so the sync starts from scratch in this test.
        TestSupport.setStatic(NetTimeSync.class, "synced", false);
        TestSupport.setStatic(NetTimeSync.class, "netTimeMillis", 0L);
        try {
            NetTimeSync.getNetTime();
            // Two ticks show the clock kept running after the first sync.
            waitFor(() -> ticks.count >= 2);
            // The synced time must be within 10000 ms of the local clock.
            assertTrue(Math.abs(NetTimeSync.getNetTime() - Instant.now().toEpochMilli()) < 10000);
        } finally {
            EventBus.getDefault().unregister(ticks);
        }
    }

    @Test
    public void noNetPageRetriesOnTapThenGoesOnToTheBuyFlow() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored once the no-net state is shown.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        EmptyNoNetActivity page = Robolectric.buildActivity(EmptyNoNetActivity.class).setup().get();
        StateLayout state = page.findViewById(R.id.activity_webview_state_layout);
        // With no active network the state layout settles on CLICK_NO_NET, which waits for a tap.
        waitFor(() -> state.getState() == StateLayout.State.CLICK_NO_NET);

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, a tap retries, and the page closes once it hands over to the buy
        // flow.
        state.findViewById(R.id.widget_state_layout).performClick();
        waitFor(page::isFinishing);
        // logged out: the buy flow asks for the login first
        assertEquals(LoginBaseActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Only the login screen is started; no buy page follows it.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    public static class Ticks {
        /**
         * volatile so waitFor, polling on the test thread, sees increments made on the posting
         * thread.
         */
        volatile int count;

        @Subscribe
        public void onTick(NetTimeSync tick) {
            count++;
        }
    }

    public static class StateEvents {
        volatile int count;

        @Subscribe
        public void onStateChanged(ScriptStateChangedEvent event) {
            count++;
        }
    }

    /** The page's web view once the page has loaded (the loading state holds it out of the tree). */
    private static WebView loaded(Activity page) throws Exception {
        CommonWebView view = page.findViewById(R.id.view_web);
        // The inner view is a private field, so it is read by reflection rather than found in the
        // layout.
        java.lang.reflect.Field field = CommonWebView.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(view);
        // The page-finished callback is fired by hand with the last loaded URL, so the page leaves
        // its loading state.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    private <T extends Activity> T open(Class<T> type, String title, String url) {
        // webview_title and webview_url are the extras the pages read; the first test shows that a
        // page without them finishes at once.
        Intent intent = new Intent(app, type).putExtra("webview_title", title).putExtra("webview_url", url);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void invoke(Object bridge, String cmd, String params, String callbackId) throws Exception {
        // Looks up a public invoke(String, String, String) by name, so any bridge object with that
        // signature works.
        Method invoke = bridge.getClass().getMethod("invoke", String.class, String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, cmd, params, callbackId);
        // Idles the main looper so work the bridge posted, such as toasts or evaluated callbacks,
        // has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
