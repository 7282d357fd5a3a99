/*
 * Robolectric tests for the start flow and the home screen against StandInServer. They cover the
 * splash timing before home, the forbidden-config dialog, the splash ad's tap and skip, and the
 * ad-detail failure that offers a retry. They also cover the offline state and its retry, the home
 * buttons behind the login check, contact copying and exit on a second back press. The rest cover
 * showing the recommended task once, the resolution tip, and the remaining-time text for each
 * licence state. loadedHome is the usual entry point, and license injects licence data by
 * reflection before asking home to refresh.
 */
package com.veltevio.spirit.module.script;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.proto.model.ScriptProto;
import com.veltevio.config.ServerUrls;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.model.SplashAdRecord;
import com.veltevio.spirit.module.account.view.activity.LoginBaseActivity;
import com.veltevio.spirit.module.common.view.activity.SimpleWebViewActivity;
import com.veltevio.spirit.module.game.view.activity.GameLibraryActivity;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.module.script.view.activity.MainActivity;
import com.veltevio.spirit.module.script.view.activity.SplashActivity;
import com.veltevio.spirit.module.script.view.widget.RecommendTaskView;
import com.veltevio.spirit.module.setting.view.activity.SettingActivity;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.dialog.GPDialogActivity;
import com.veltevio.spirit.testing.TestSupport;
import com.veltevio.stub.StandInServer;
import com.veltevio.user.model.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.List;

import static com.veltevio.spirit.testing.TestSupport.click;
import static com.veltevio.spirit.testing.TestSupport.find;
import static com.veltevio.spirit.testing.TestSupport.floatView;
import static com.veltevio.spirit.testing.TestSupport.nextStarted;
import static com.veltevio.spirit.testing.TestSupport.settle;
import static com.veltevio.spirit.testing.TestSupport.text;
import static com.veltevio.spirit.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (splash, then home) and the home screen's jobs, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() throws Exception {
        TestSupport.fresh();
    }

    @Test
    public void startOpensHomeAfterTheSplashTimeWithTheStandInScript() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A nonzero splashTimeout shows the splash has started its countdown, so the clock is
        // advanced from that point.
        waitFor(() -> SplashActivity.splashTimeout != 0);
        // Nothing has started at 2900 ms, and home starts after 100 ms more, at 3000 ms in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Home is built from the intent the splash fired, and it fills its fields and two
        // resolution rows from the server's script data.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> "示例脚本".equals(text(home, R.id.main_text_script_name)));
        assertEquals("版本：1.0.0", text(home, R.id.main_text_script_version));
        assertEquals("示例作者", text(home, R.id.main_text_author_name));
        assertEquals("自动完成日常任务的示例脚本", text(home, R.id.main_text_script_description));
        assertEquals("首个版本", text(home, R.id.main_text_update_content));
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.main_layout_screen_resolution_ratio_list)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.main_state_layout).getVisibility());
    }

    @Test
    public void forbiddenConfigShowsTheInvalidDialogThatDownloadsTheAssistant() throws Exception {
        // The forbidden flag is static, so finally clears it to keep it from leaking into other
        // tests.
        StandInServer.setScriptForbidden(true);
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor(() -> floatView(app.getString(R.string.main_text_spirit_invalid_dialog_title)) != null);
            assertTrue(ScriptConfig.getInstance().isSpiritForbidden());
            // The dialog's download button starts an ACTION_VIEW intent with the APK MIME type.
            floatView("下载助手").performClick();
            Intent install = nextStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            StandInServer.setScriptForbidden(false);
        }
    }

    @Test
    public void splashAdTapOpensHomeOnceThenTheBannerPageAndSkipOpensHome() throws Exception {
        // The ad shows only once its image has been cached to disk, so the test waits for that
        // first.
        waitFor(HomeJobsTest::adImageCached);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> SplashActivity.splashTimeout != 0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad_view).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.gp_game_splash_btn_skip).getVisibility());

        // Tapping the ad starts home from the splash and then the banner web page, which
        // nextStarted takes from the application.
        splash.findViewById(R.id.gp_game_splash_iv_splash).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        Intent page = nextStarted();
        assertEquals(SimpleWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StandInServer.baseUrl() + "/web/banner1", page.getStringExtra("webview_url"));
        // Five more seconds start nothing further, so the countdown does not open home a second
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> SplashActivity.splashTimeout != 0);
        again.findViewById(R.id.gp_game_splash_btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAdDetailFailureAsksToRetryOverHomeAndCancelLeavesHome() throws Exception {
        waitFor(HomeJobsTest::adImageCached);
        String bannerUrl = ServerUrls.bannerUrl;
        // Port 1 on the loopback address is meant to refuse the connection, so the ad-detail
        // request fails; the URL is restored in finally.
        ServerUrls.bannerUrl = "http://127.0.0.1:1/banner";
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> SplashActivity.splashTimeout != 0);
            splash.findViewById(R.id.gp_game_splash_iv_splash).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            Intent host = nextStarted();
            assertEquals(GPDialogActivity.class.getName(), host.getComponent().getClassName());
            // The failure is shown through GPDialogActivity, which must be built from its intent
            // before its dialog appears.
            GPDialogActivity dialogs = Robolectric.buildActivity(GPDialogActivity.class, host).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog retry = ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.connect_request_failed), text(retry.getWindow().getDecorView(), R.id.common_dialog_content));
            // The negative button finishes the host, and nothing is started afterwards.
            retry.findViewById(R.id.common_dialog_btn_neg).performClick();
            assertTrue(dialogs.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            ServerUrls.bannerUrl = bannerUrl;
        }
    }

    @Test
    public void loadFailureShowsNoNetAndATapRetries() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is saved and then removed so the load fails; it is put back before
        // the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StateLayout state = home.findViewById(R.id.main_state_layout);
        waitFor(() -> state.getState() == StateLayout.State.CLICK_NO_NET);
        assertEquals(View.VISIBLE, state.getVisibility());
        // Until the script has loaded, the guideline link starts nothing.
        click(home.findViewById(R.id.main_text_script_usage_guideline));
        assertNull(shadowOf(home).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A tap on the state layout retries the load, which now succeeds and hides the layout.
        state.findViewById(R.id.widget_state_layout).performClick();
        waitFor(() -> "示例脚本".equals(text(home, R.id.main_text_script_name)));
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void homeButtonsAskForLoginOpenTheirScreensCopyContactsAndBackTwiceExits() throws Exception {
        MainActivity home = loadedHome();
        // With no user set, the start button asks for login through a float, and the
        // activation-code button opens login directly.
        click(home.findViewById(R.id.main_button_start_script));
        waitFor(() -> floatView("立即登录") != null);
        floatView("立即登录").performClick();
        assertEquals(LoginBaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home.findViewById(R.id.main_button_activation_code));
        assertEquals(LoginBaseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Setting a uin is enough for the start button to open the game library.
        UserManager.getUserInfo().setUin(10001);
        click(home.findViewById(R.id.main_button_start_script));
        assertEquals(GameLibraryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home.findViewById(R.id.main_button_setting));
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home.findViewById(R.id.main_text_script_usage_guideline));
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(StandInServer.baseUrl() + "/web/guide", guide.getStringExtra("webview_url"));

        // The two contact links copy their numbers, 10000 and 20000, to the clipboard; idling lets
        // the copy toast show.
        click(home.findViewById(R.id.main_text_author_qq));
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到黏贴板", ShadowToast.getTextOfLatestToast());
        click(home.findViewById(R.id.main_text_author_qq_group));
        assertEquals("20000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The first back press does not finish, and a second one does.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recommendedTaskShowsOnceForATaskAndItsButtonsWork() throws Exception {
        MainActivity home = loadedHome();
        View content = home.findViewById(android.R.id.content);
        waitFor(() -> find(content, RecommendTaskView.class) != null);
        assertFalse(text(home, R.id.recommend_task_tips1).isEmpty());

        // The get button opens a dialog, and the close button removes the task view.
        click(home.findViewById(R.id.recommend_task_get_btn));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(home.findViewById(R.id.recommend_task_close_btn));
        waitFor(() -> find(content, RecommendTaskView.class) == null);

        // A later home screen shows no task view, since the task is shown only once.
        MainActivity second = loadedHome();
        settle(500);
        assertNull(find(second.findViewById(android.R.id.content), RecommendTaskView.class));
    }

    @Test
    public void resolutionTipShowsOnAnUnsupportedScreenAndOpensTheFaqPage() throws Exception {
        MainActivity home = loadedHome();
        // The default test screen is not supported, so the tip shows; its content mentions
        // 720×1280, and its positive button opens the FAQ page.
        waitFor(() -> resolutionTips() == 1);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tip.findViewById(R.id.common_dialog_content)).getText().toString().contains("720×1280"));
        tip.findViewById(R.id.common_dialog_btn_pos).performClick();
        Intent faq = shadowOf(home).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(ServerUrls.faqUrl, faq.getStringExtra("webview_url"));
        loadedHome();
        settle(500);
        // getShownDialogs keeps every dialog shown in the test, so the count rises to 2 when
        // another home shows the tip again.
        assertEquals(2, resolutionTips());

        // 360×640 dp at xhdpi (2×) gives 720×1280 px, and on that screen no tip shows, so the
        // count stays 2.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        loadedHome();
        settle(500);
        assertEquals(2, resolutionTips());
    }

    private static long resolutionTips() {
        // Only dialogs whose content starts with the resolution-tip text are counted, across the
        // whole test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.common_dialog_content) != null
                && ((TextView) d.findViewById(R.id.common_dialog_content)).getText().toString().startsWith("本机屏幕不在脚本支持的分辨率中")).count();
    }

    @Test
    public void remainingTimeFollowsTheLicenceState() throws Exception {
        MainActivity home = loadedHome();
        UserManager.getUserInfo().setUin(10001);
        // A duration marks a free script and hides the activation button.
        license(home, ScriptProto.ScriptInfo.newBuilder().setDuration(30));
        assertEquals("免费脚本", text(home, R.id.main_text_remain_time));
        assertEquals(View.GONE, home.findViewById(R.id.main_button_activation_code).getVisibility());
        // timeType 2 with the script enabled reads as permanent.
        license(home, ScriptProto.ScriptInfo.newBuilder().setEnableState(1).setTimeType(2).setLeftMinutes(52704000));
        assertEquals("永久", text(home, R.id.main_text_remain_time));
        license(home, ScriptProto.ScriptInfo.newBuilder().setTimeType(0).setHours(2));
        assertEquals("剩余试用：2小时0分钟", text(home, R.id.main_text_remain_time));
        // 1445 left minutes is 1440 + 5, which reads as 1 day, 0 hours and 5 minutes.
        license(home, ScriptProto.ScriptInfo.newBuilder().setTimeType(1).setMinutes(1).setLeftMinutes(1445));
        assertEquals("剩余试用：1天0小时5分钟", text(home, R.id.main_text_remain_time));
        // With no licence fields set, the script offers no trial and the button becomes the
        // buy-card prompt.
        license(home, ScriptProto.ScriptInfo.newBuilder());
        assertEquals("该脚本不提供试用", text(home, R.id.main_text_remain_time));
        assertEquals("立即购卡", text(home, R.id.main_button_get_more_time));

        // With userInfo cleared by reflection, the refresh hides the remaining-time text.
        TestSupport.setStatic(UserManager.class, "userInfo", null);
        home.refreshLicenseState();
        assertEquals(View.GONE, home.findViewById(R.id.main_text_remain_time).getVisibility());
    }

    private static void license(MainActivity home, ScriptProto.ScriptInfo.Builder info) throws Exception {
        // Both private fields are written before refreshLicenseState reads them, so each call
        // shows only the state injected for it.
        TestSupport.setField(ScriptInfoRepository.getInstance(), "scriptInfo", info.build());
        TestSupport.setField(ScriptInfoRepository.getInstance(), "startTime", 0L);
        home.refreshLicenseState();
    }

    private MainActivity loadedHome() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "示例脚本".equals(text(home, R.id.main_text_script_name)));
        // The script name appearing shows the load has finished, and the repository must then hold
        // the script info.
        assertNotNull(ScriptInfoRepository.getInstance().getScriptInfo());
        return home;
    }

    @SuppressWarnings("unchecked")
    private static boolean adImageCached() {
        // The cached ad list is read as a serialized List of SplashAdRecord, and any record with a
        // non-empty localPath counts as cached.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(OcrPaths.splashInfoPath))) {
            for (SplashAdRecord record : (List<SplashAdRecord>) in.readObject()) {
                if (!record.localPath.isEmpty()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // A missing or unreadable file counts as not cached, so waitFor keeps trying.
            return false;
        }
        return false;
    }
}
