/*
 * Drives the settings screens under Robolectric against StandInServer, which TestSupport.fresh
 * starts before each test, and checks what each screen shows, stores or starts. Each test builds
 * an Activity and taps through TestSupport.click. It then uses waitFor to run the main looper
 * until a background load or request shows up in a view, a toast or a preference. The rows helper
 * takes the load-more footer out of a pull list's adapter count. logPath builds the script log
 * location from the UserDataPaths value that fresh has moved under this test's files folder.
 */
package com.veltevio.spirit.module.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltevio.config.ServerUrls;
import com.veltevio.config.UserDataPaths;
import com.veltevio.script.setting.view.ScriptModeSettingActivity;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.setting.orclib.OrcLibInfo;
import com.veltevio.spirit.module.setting.view.activity.FeedbackActivity;
import com.veltevio.spirit.module.setting.view.activity.RootToolListActivity;
import com.veltevio.spirit.module.setting.view.activity.ScriptFontActivity;
import com.veltevio.spirit.module.setting.view.activity.ScriptLogActivity;
import com.veltevio.spirit.module.setting.view.activity.SettingActivity;
import com.veltevio.spirit.widget.list.PullView;
import com.veltevio.spirit.testing.TestSupport;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.Md5Utils;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import static com.veltevio.spirit.testing.TestSupport.click;
import static com.veltevio.spirit.testing.TestSupport.nextStarted;
import static com.veltevio.spirit.testing.TestSupport.text;
import static com.veltevio.spirit.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings jobs, from the settings screen, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Before
    public void fresh() throws Exception {
        // Resets the app's statics, starts the server and points the OCR and user data paths at
        // this test's files folder, so no cache, log or library file from another test is seen.
        TestSupport.fresh();
    }

    @Test
    public void rowsLeadToTheirScreensAndSwitchesStoreTheirPreferences() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version row is filled in when the screen is set up, so its text can be checked
        // before any tap.
        assertTrue(text(settings, R.id.setting_version).contains("本机分辨率"));

        // Each tap only queues an intent; nextStarted takes them in order, so every assert must
        // follow its own click before the next row is tapped.
        click(settings.findViewById(R.id.setting_script_check));
        assertEquals(ScriptModeSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(settings.findViewById(R.id.setting_script_font));
        assertEquals(ScriptFontActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(settings.findViewById(R.id.setting_feedback));
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(settings.findViewById(R.id.setting_script_log));
        assertEquals(ScriptLogActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The update check answers later, so the test waits until the latest toast matches;
        // String.valueOf turns a still missing toast into "null" instead of throwing.
        click(settings.findViewById(R.id.setting_update));
        waitFor(() -> settings.getString(R.string.is_newest_version).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The switch is the right image of the row, and the click helper climbs to whichever
        // ancestor has the listener.
        click(settings.findViewById(R.id.setting_float_window).findViewById(R.id.common_item_right_img));
        // Each read uses the default opposite to the expected value: the first tap must have
        // stored false over a default of true, and the later reads can only pass if the value was
        // written.
        assertFalse(PreferenceHelper.getBoolean("IS_STOP_SPIRIT_BY_VOLUME_KEY_OPEN", true));
        click(settings.findViewById(R.id.setting_hot_key).findViewById(R.id.common_item_right_img));
        assertTrue(PreferenceHelper.getBoolean("IS_HIDE_VIEW_WHEN_RUNNING_AND_SHOW_BY_VOLUME_KEY_SWITCH_OPEN", false));
        // A second tap on the same switch flips the stored value back, so both directions of the
        // toggle are covered.
        click(settings.findViewById(R.id.setting_float_window).findViewById(R.id.common_item_right_img));
        assertTrue(PreferenceHelper.getBoolean("IS_STOP_SPIRIT_BY_VOLUME_KEY_OPEN", false));
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSentOtherwise() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With both fields empty, sending must be refused with a toast and the screen must stay
        // open.
        click(feedback.findViewById(R.id.right_text));
        assertEquals(feedback.getString(R.string.feedback_content_null_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("脚本在第二关停住了");
        ((EditText) feedback.findViewById(R.id.feedback_contact_way)).setText("13912345678");
        // Once both fields are filled, the send is asynchronous; the screen finishing is the sign
        // that it completed, and only then is the success toast checked.
        click(feedback.findViewById(R.id.right_text));
        waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scriptLogShowsTheEmptyStateOrTheLogFile() throws Exception {
        ScriptLogActivity empty = Robolectric.buildActivity(ScriptLogActivity.class).setup().get();
        // With no log file the state layout shows the no-log text and the right button is hidden,
        // so there is nothing to act on.
        waitFor(() -> empty.getString(R.string.state_no_log).equals(text(empty, R.id.widget_state_layout_text)));
        assertEquals(View.GONE, empty.findViewById(R.id.right_text).getVisibility());

        new File(logPath()).mkdirs(); // a folder in the log file's place can't be read
        ScriptLogActivity unreadable = Robolectric.buildActivity(ScriptLogActivity.class).setup().get();
        // Unreadable input must end in the same empty state as a missing file, not in an error.
        waitFor(() -> unreadable.getString(R.string.state_no_log).equals(text(unreadable, R.id.widget_state_layout_text)));
        // The folder is removed first because the log file cannot be written at a path a folder
        // occupies.
        new File(logPath()).delete();
        FileUtils.writeFile("第1关 完成".getBytes("UTF-8"), logPath());
        ScriptLogActivity log = Robolectric.buildActivity(ScriptLogActivity.class).setup().get();
        // The log is loaded in the background, so the test waits until the content view shows the
        // exact bytes written, and only then expects the right button to be visible.
        waitFor(() -> "第1关 完成".equals(text(log, R.id.script_log_content)));
        assertEquals(View.VISIBLE, log.findViewById(R.id.right_text).getVisibility());
    }

    @Test
    public void ocrLibraryIsListedDownloadedAndChecked() throws Exception {
        ScriptFontActivity fonts = Robolectric.buildActivity(ScriptFontActivity.class).setup().get();
        RecyclerView list = (RecyclerView) fonts.findViewById(R.id.script_font_recycler_view);
        // Three libraries must be listed and at least one row laid out, because the row's button
        // is read from the first child view.
        waitFor(() -> rows(list) == 3 && list.getChildCount() > 0);
        TextView button = (TextView) list.getChildAt(0).findViewById(R.id.font_btn);
        assertEquals(fonts.getString(R.string.common_download), button.getText().toString());
        // A partial download of an older version of library 1 is dropped, an installed one stays.
        File stale = new File(OcrPaths.tessdataDir + "1.0123456789abcdef");
        // This file has the final name of library 1, so the download must leave it alone while
        // clearing the partial one.
        File installed = new File(OcrPaths.tessdataDir + "1.traineddata");
        FileUtils.writeFile(new byte[]{1, 2, 3}, stale.getPath());
        FileUtils.writeFile(new byte[]{4, 5, 6}, installed.getPath());

        // The download finishes off the main thread, and the first row's button text turning to
        // the downloaded label shows it has ended.
        click(button);
        waitFor(() -> fonts.getString(R.string.common_had_download).equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.font_btn)).getText().toString()));
        // The library list read back after the download must name a file under tessdataDir whose
        // md5 equals the one recorded for the library.
        OrcLibInfo lib = (OrcLibInfo) OrcLibInfo.loadList().get(0);
        File file = new File(OcrPaths.tessdataDir + lib.getPreName() + ".traineddata");
        assertEquals(lib.getMd5(), Md5Utils.getFileMd5(file));
        assertFalse(stale.exists());
        assertTrue(installed.exists());
    }

    @Test
    public void ocrLibraryWithChangedFileIsForgotten() throws Exception {
        // The library file and the info file that names it are both written before the screen
        // opens, so they are already present when it checks its installed libraries.
        FileUtils.writeFile("changed".getBytes("UTF-8"), OcrPaths.tessdataDir + "lib1.dat.traineddata");
        FileUtils.writeFile(("{\"orc_lib_list\":[{\"id\":1,\"name\":\"中文字库\",\"version\":\"1.0\",\"downloadUrl\":\"x\","
                + "\"md5\":\"00000000000000000000000000000000\",\"pre_name\":\"lib1.dat\"}]}").getBytes("UTF-8"), OcrPaths.OCR_INFO_FILE);

        ScriptFontActivity fonts = Robolectric.buildActivity(ScriptFontActivity.class).setup().get();
        RecyclerView list = (RecyclerView) fonts.findViewById(R.id.script_font_recycler_view);
        waitFor(() -> rows(list) == 3);
        // After the list has loaded, the library whose file was changed is no longer in the stored
        // list.
        assertTrue(OrcLibInfo.loadList().isEmpty());
    }

    @Test
    public void ocrLibraryRetryAfterAFailedPageListsEachLibraryOnce() throws Exception {
        ScriptFontActivity fonts = Robolectric.buildActivity(ScriptFontActivity.class).setup().get();
        RecyclerView list = (RecyclerView) fonts.findViewById(R.id.script_font_recycler_view);
        View state = fonts.findViewById(R.id.script_font_state_layout);
        // The first page must be fully shown, with the state layout hidden, before the failing
        // page is asked for.
        waitFor(() -> rows(list) == 3 && state.getVisibility() == View.GONE);
        String url = ServerUrls.scriptUrl;
        // The load-more request is sent to an address where nothing answers, so it fails. The URL
        // is restored right after the call, so the later retry reaches the server again.
        ServerUrls.scriptUrl = "http://127.0.0.1:1/script";
        fonts.onLoadMore((PullView) fonts.findViewById(R.id.script_font_pull_view));
        ServerUrls.scriptUrl = url;
        // A failed page shows the state layout, whose tap is the retry.
        waitFor(() -> state.findViewById(R.id.widget_state_layout).getVisibility() == View.VISIBLE);

        click(state.findViewById(R.id.widget_state_layout));
        waitFor(() -> state.getVisibility() == View.GONE);
        // The retry reloads the list instead of adding to it, so each of the 3 libraries appears
        // once, not 6 rows.
        assertEquals(3, rows(list));
    }

    @Test
    public void rootToolListPagesAndRefreshes() throws Exception {
        RootToolListActivity tools = Robolectric.buildActivity(RootToolListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) tools.findViewById(R.id.root_tool_list_recycler_view);
        PullView pull = (PullView) tools.findViewById(R.id.root_tool_list_pull_view);
        // The first page holds 15 tools, and loading more adds 5 for a total of 20. A refresh
        // drops the extra page and returns to 15.
        waitFor(() -> rows(list) == 15);

        tools.onLoadMore(pull);
        waitFor(() -> rows(list) == 20);
        tools.onRefresh(pull);
        waitFor(() -> rows(list) == 15);
    }

    /** Rows of a pull list; its last row is the load-more footer. */
    private static int rows(RecyclerView list) {
        // The adapter count includes the footer, so 16 items mean 15 rows. With no adapter yet the
        // result is 0, which lets waitFor keep polling instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    private static String logPath() {
        // The log path is a format pattern taking the current script id; Locale.ENGLISH keeps the
        // number in ASCII digits whatever the default locale is.
        return String.format(Locale.ENGLISH, UserDataPaths.userLogFile, ScriptConfig.getInstance().getScriptId());
    }

}
