/*
 * Tests the trial task list screen under Robolectric with a newly registered user per test:
 * loading, paging, taking tasks, claiming honey, login expiry, the task button's labels and
 * releasing rows on close. Most tests open the screen through openList, which lets ViewJumpManager
 * start it and builds the Activity from that intent. They then reach rows through row, which
 * scrolls and waits for a holder. Positions 0 to 3 are the banner, description, honey balance and
 * daily claim rows, and tasks start at 4, so a 15-task page gives 19 items. adapter and unfinished
 * read fields of the screen's superclass by reflection.
 */
package com.veltevio.spirit.module.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.protocol.message.TaskProto;
import com.veltevio.config.ServerUrls;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.common.UpdateHolder;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.time.NetTimeSync;
import com.veltevio.spirit.module.task.honey.HoneyManager;
import com.veltevio.spirit.module.task.list.TaskReportManager;
import com.veltevio.spirit.module.task.model.TaskEntry;
import com.veltevio.spirit.module.task.view.activity.TaskGameTrialActivity;
import com.veltevio.spirit.module.task.view.widget.GameTrialListItemHolder;
import com.veltevio.spirit.module.task.view.widget.TaskButton;
import com.veltevio.spirit.testing.TestSupport;
import com.veltevio.stub.StandInServer;
import com.veltevio.user.model.LoginManager;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.prefs.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static com.veltevio.spirit.testing.TestSupport.idle;
import static com.veltevio.spirit.testing.TestSupport.install;
import static com.veltevio.spirit.testing.TestSupport.newId;
import static com.veltevio.spirit.testing.TestSupport.settle;
import static com.veltevio.spirit.testing.TestSupport.started;
import static com.veltevio.spirit.testing.TestSupport.text;
import static com.veltevio.spirit.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reward task jobs, run through the trial task screen against the back-end
 * stand-in, each with a newly registered user.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    @Before
    public void register() throws Exception {
        // Each test gets reset statics and a running server first, then a new account with a
        // unique id, so task and honey state never carry over between users.
        TestSupport.fresh();
        TestSupport.register(newId(), "secret11");
    }

    @Test
    public void listRetriesWithoutNetworkShowsPagesRefreshesAndOpensTheFaq() throws Exception {
        // The active network is kept, so it can be put back after the screen has been opened
        // offline.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The screen is built from the intent the app itself starts, so its extras match a real
        // launch.
        ViewJumpManager.startTaskGameTrial();
        TaskGameTrialActivity list = Robolectric.buildActivity(TaskGameTrialActivity.class, started("TaskGameTrialActivity")).setup().get();
        idle();
        View state = list.findViewById(R.id.gp_game_task_base_task_list_state_layout);
        assertEquals(View.VISIBLE, state.getVisibility());
        // With no network the list never loads: the state layout shows and the adapter is still
        // unset.
        assertTrue(adapter(list) == null);

        shadowOf(cm).setActiveNetworkInfo(network);
        // Tapping the state layout retries; the count to wait for is 4 header rows plus 15 tasks.
        state.findViewById(R.id.widget_state_layout).performClick();
        waitFor(() -> adapter(list) != null && adapter(list).getItemCount() == 4 + 15);
        assertEquals(4 + 15, adapter(list).getItemCount());
        assertEquals("试玩说明", text(row(list, 1), R.id.task_game_trial_description_title));
        assertEquals("试玩游戏，赚取蜂蜜", text(row(list, 1), R.id.task_game_trial_description_content));
        assertEquals("我的蜂蜜：0", text(row(list, 2), R.id.task_honey_btn_layout_my_honey));
        assertEquals("今日还可领取 180 蜂蜜", text(row(list, 3), R.id.task_honey_count_text));
        assertEquals("试玩游戏1", text(row(list, 4), R.id.task_game_trial_list_item_name));
        assertEquals("领取任务", text(row(list, 4), R.id.task_btn_text));

        // A second page adds 3 tasks, for 18 in all, with the last at position 4 + 17 = 21.
        list.onLoadMore(null);
        waitFor(() -> adapter(list).getItemCount() == 4 + 18);
        assertEquals("试玩游戏18", text(row(list, 21), R.id.task_game_trial_list_item_name));
        // Posting an IntHolder with value 100 makes the list reload from the first page, so the
        // count drops back to 19.
        UpdateHolder.IntHolder reload = new UpdateHolder.IntHolder();
        reload.value = 100;
        EventBus.getDefault().post(reload);
        waitFor(() -> adapter(list).getItemCount() == 4 + 15);
        list.onLoadMore(null);
        waitFor(() -> adapter(list).getItemCount() == 4 + 18);
        list.onRefresh(null);
        waitFor(() -> adapter(list).getItemCount() == 4 + 15);
        // A pause lets late answers arrive, so the unfinished count checked afterwards belongs to
        // the refreshed first page of 15 and not to an earlier page.
        settle(500);
        assertEquals(15, unfinished(list));

        // The right image opens the FAQ page, whose URL is passed as the webview_url extra.
        list.findViewById(R.id.right_img).performClick();
        Intent faq = started("SimpleWebViewActivity");
        assertEquals(ServerUrls.shopFaqUrl, faq.getStringExtra("webview_url"));
    }

    @Test
    public void takingATaskStartsTheGameDownloadAndInstall() throws Exception {
        TaskGameTrialActivity list = openList();
        // Taking the first task turns its button into the download step, shows a tag on the row
        // and starts an install for the downloaded apk.
        row(list, 4).findViewById(R.id.task_btn_text).performClick();
        waitFor(() -> "下载".equals(text(row(list, 4), R.id.task_btn_text)));
        assertEquals("领取任务成功，快去试玩吧", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.task_game_trial_list_item_tag).getVisibility());

        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is saved under the files folder at spirit/downloads, and a non-empty file shows
        // the download finished.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "spirit/downloads/game1.apk").length() > 0);
    }

    @Test
    public void anInstalledGameOpensFromItsTakenTask() throws Exception {
        // The game's package is installed with a launcher entry before the list opens, so the
        // taken task offers to open it instead of downloading it.
        install("com.veltevio.demo.game1", "示例游戏1", false);
        TaskGameTrialActivity list = openList();
        row(list, 4).findViewById(R.id.task_btn_text).performClick();
        waitFor(() -> "打开".equals(text(row(list, 4), R.id.task_btn_text)));

        row(list, 4).findViewById(R.id.task_btn_text).performClick();
        // Opening resolves the launcher intent that install registered for the package.
        assertEquals("com.veltevio.demo.game1", started(Intent.ACTION_MAIN).getComponent().getPackageName());
    }

    @Test
    public void claimingHoneyAfterTheTrialTimeGrowsTheBalance() throws Exception {
        TaskGameTrialActivity list = openList();
        row(list, 4).findViewById(R.id.task_btn_text).performClick();
        waitFor(() -> !"领取任务".equals(text(row(list, 4), R.id.task_btn_text)));
        // The server's clock moves 11 minutes forward, so the trial time counts as passed; a
        // refresh is needed for the button to show the claim label.
        StandInServer.moveClock(11 * 60);
        list.onRefresh(null);
        waitFor(() -> "领取蜂蜜".equals(text(row(list, 4), R.id.task_btn_text)));

        row(list, 4).findViewById(R.id.task_btn_text).performClick();
        // Claiming adds 10 honey: the stored balance goes from 0 to 10 and the daily allowance
        // from 180 to 170. The custom toast shows the amount.
        waitFor(() -> PreferenceHelper.getInt("HONEY_MONEY_BALANCE") == 10);
        assertEquals("+10", text(ShadowToast.getLatestToast().getView(), R.id.tv_toast_amount));
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.task_btn_done).getVisibility());
        assertEquals("我的蜂蜜：10", text(row(list, 2), R.id.task_honey_btn_layout_my_honey));
        assertEquals("今日还可领取 170 蜂蜜", text(row(list, 3), R.id.task_honey_count_text));
        // Asking for the task info again must not pay the reward twice, so the balance is still 10
        // after a second's pause.
        TaskReportManager.getInstance().requestTaskInfo(1, false);
        settle(1000);
        assertEquals(10, PreferenceHelper.getInt("HONEY_MONEY_BALANCE"));
        // The local balance is zeroed, so only a read from the server can bring back the 10 after
        // the refresh tap.
        PreferenceHelper.putInt("HONEY_MONEY_BALANCE", 0);
        row(list, 2).findViewById(R.id.task_honey_btn_layout_refresh).performClick();
        waitFor(() -> PreferenceHelper.getInt("HONEY_MONEY_BALANCE") == 10);
        list.onRefresh(null);
        waitFor(() -> "今日还可领取 170 蜂蜜".equals(text(row(list, 3), R.id.task_honey_count_text)));
    }

    @Test
    public void afterARestartAnotherUserSeesOwnBalance() throws Exception {
        // Runs the whole claim first, so the server holds a balance of 10 for the first user.
        claimingHoneyAfterTheTrialTimeGrowsTheBalance();
        TestSupport.fresh();
        // fresh leaves these singletons alone, so they are cleared here. The Application's
        // onCreate then rebuilds the app's state as a restart would.
        TestSupport.setStatic(HoneyManager.class, "instance", null);
        TestSupport.setStatic(LoginManager.class, "instance", null);
        RuntimeEnvironment.getApplication().onCreate();

        TestSupport.register(newId(), "secret11");
        TaskGameTrialActivity list = openList();
        // The second user's balance must show 0 both before and after a refresh from the server,
        // never the first user's 10.
        waitFor(() -> "我的蜂蜜：0".equals(text(row(list, 2), R.id.task_honey_btn_layout_my_honey)));
        row(list, 2).findViewById(R.id.task_honey_btn_layout_refresh).performClick();
        waitFor(() -> "我的蜂蜜：0".equals(text(row(list, 2), R.id.task_honey_btn_layout_my_honey)));
    }

    @Test
    public void countdownEndRefetchesTheTask() throws Exception {
        TaskGameTrialActivity list = openList();
        row(list, 4).findViewById(R.id.task_btn_text).performClick();
        waitFor(() -> !"领取任务".equals(text(row(list, 4), R.id.task_btn_text)));
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.gp_game_task_base_task_list_recycler_view);
        // The holder at position 4 is rebound by hand, to drive its end time and countdown views
        // directly.
        GameTrialListItemHolder holder = (GameTrialListItemHolder) rv.findViewHolderForAdapterPosition(4);
        TaskEntry charge = new TaskEntry();
        charge.setTaskId(104);
        // A task ending in 3 days shows its end time rather than a countdown.
        charge.setTask(TaskProto.TaskInfo.newBuilder().setTaskId(1).setEndTime(NetTimeSync.getNetTime() / 1000 + 3 * 86400).build());
        holder.bind(charge);
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.task_game_trial_list_item_end_time).getVisibility());
        TaskEntry entry = new TaskEntry();
        entry.setTaskId(103);
        // A task with state 1 and one place left that ends in 2 seconds shows the countdown
        // instead.
        entry.setTask(TaskProto.TaskInfo.newBuilder().setTaskId(1).setState(1).setRemainCount(1)
                .setEndTime(NetTimeSync.getNetTime() / 1000 + 2).build());
        holder.bind(entry);
        View countdown = row(list, 4).findViewById(R.id.task_game_trial_list_item_countdown_layout);
        assertEquals(View.VISIBLE, countdown.getVisibility());

        // Advancing the main looper 3 seconds lets the 2-second countdown end, which asks the
        // server for the task again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The stand-in's copy of the task (ending in days) replaces the bound one.
        waitFor(() -> "试玩游戏1".equals(text(row(list, 4), R.id.task_game_trial_list_item_name)));
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void expiredLoginOnAReportOrTheListAsksForLogin() throws Exception {
        TaskGameTrialActivity list = openList();
        long uin = UserManager.getUserInfo().getUin();
        // A login key the server rejects makes the next request fail as expired.
        UserManager.getUserInfo().setLoginKey("expired");
        row(list, 4).findViewById(R.id.task_btn_text).performClick();
        // The failed report opens the dialog Activity and logs the user out, and the task button
        // keeps its untaken label.
        started("GPDialogActivity");
        assertTrue(!UserManager.isLoggedIn());
        assertEquals("领取任务", text(row(list, 4), R.id.task_btn_text));

        // The uin is put back, since the logout cleared it, so the list request is sent as this
        // user with the expired key again.
        UserManager.getUserInfo().setUin(uin);
        UserManager.getUserInfo().setLoginKey("expired");
        ViewJumpManager.startTaskGameTrial();
        Robolectric.buildActivity(TaskGameTrialActivity.class, started("TaskGameTrialActivity")).setup();
        // This time the expiry shows as a dialog on the list screen, and its positive button leads
        // to the login screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_expire_msg),
                ((TextView) dialog.findViewById(R.id.common_dialog_content)).getText().toString());

        dialog.findViewById(R.id.common_dialog_btn_pos).performClick();
        started("LoginBaseActivity");
    }

    @Test
    public void bannerOpensItsPage() throws Exception {
        TaskGameTrialActivity list = openList();
        // Row 0 is the banner; tapping it opens a web page whose URL contains the banner's path.
        row(list, 0).performClick();
        assertTrue(started("SimpleWebViewActivity").getStringExtra("webview_url").contains("/web/banner1"));
    }

    @Test
    public void buttonFollowsStateTimeAndPlaces() {
        TaskButton button = new TaskButton(RuntimeEnvironment.getApplication());
        long now = NetTimeSync.getNetTime() / 1000;
        // Open task: 3 places left, ending in an hour. Each following case changes one field to
        // pick another label, with categories 101, 102 and 103 choosing between their own labels.
        TaskProto.TaskInfo open = TaskProto.TaskInfo.newBuilder().setTaskId(1).setRemainCount(3).setEndTime(now + 3600).build();
        assertEquals("领取任务", label(button, open, 103));
        assertEquals("去完成", label(button, open, 101));
        assertEquals("已抢光", label(button, open.toBuilder().setRemainCount(0).build(), 103));
        assertEquals("已结束", label(button, open.toBuilder().setEndTime(now - 1).build(), 103));
        // State 2 after the end time gives the claim label; with category 102 and the end still
        // ahead the same state shows in progress; with the expire time past it shows expired.
        assertEquals("领取蜂蜜", label(button, open.toBuilder().setState(2).setEndTime(now - 1).build(), 103));
        assertEquals("进行中", label(button, open.toBuilder().setState(2).build(), 102));
        assertEquals("已过期", label(button, open.toBuilder().setState(2).setExpireTime(now - 1).build(), 103));
        ViewGroup window = (ViewGroup) Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        // The button is attached, detached and attached again, and must still take the posted
        // update after the second attach.
        window.addView(button);
        window.removeView(button);
        window.addView(button);
        button.bind(open, 103);
        UpdateHolder.VersionHolder reached = new UpdateHolder.VersionHolder();
        reached.version = open.toBuilder().setState(2).build();
        // A VersionHolder posted with the task in state 2 must relabel the attached button without
        // a new bind.
        EventBus.getDefault().post(reached);
        assertEquals("领取蜂蜜", text(button, R.id.task_btn_text));
        window.removeView(button);
        // After detaching, a bind with state 3 and a past expire time shows the done mark and
        // hides the text.
        button.bind(open.toBuilder().setState(3).setExpireTime(now - 1).build(), 103);
        assertEquals(View.VISIBLE, button.findViewById(R.id.task_btn_done).getVisibility());
        assertEquals(View.GONE, button.findViewById(R.id.task_btn_text).getVisibility());
    }

    @Test
    public void closingTheListReleasesItsRows() throws Exception {
        ViewJumpManager.startTaskGameTrial();
        ActivityController<TaskGameTrialActivity> screen = Robolectric.buildActivity(TaskGameTrialActivity.class,
                started("TaskGameTrialActivity")).setup();
        TaskGameTrialActivity list = screen.get();
        waitFor(() -> adapter(list) != null && adapter(list).getItemCount() > 4);
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.gp_game_task_base_task_list_recycler_view);
        // The holders of the honey and claim rows are kept, so their EventBus registration can be
        // checked after the screen is gone.
        Object honey = rv.getChildViewHolder(row(list, 2));
        Object claim = rv.getChildViewHolder(row(list, 3));
        // Scrolling to row 18 moves the header rows out of view before the destroy.
        row(list, 18);
        screen.pause().stop().destroy();
        // Destroying the screen must unregister both holders from EventBus.
        assertTrue(!EventBus.getDefault().isRegistered(honey));
        assertTrue(!EventBus.getDefault().isRegistered(claim));
    }

    // ---- helpers ----

    private static String label(TaskButton button, TaskProto.TaskInfo task, long category) {
        // Binding the same button again for each case makes label a pure table of task, category
        // and resulting text.
        button.bind(task, category);
        return ((TextView) button.findViewById(R.id.task_btn_text)).getText().toString();
    }

    private TaskGameTrialActivity openList() throws Exception {
        // The list is built from the intent the app starts, then the test waits until the adapter
        // holds more than the 4 header rows, so at least one task row exists.
        ViewJumpManager.startTaskGameTrial();
        final TaskGameTrialActivity list = Robolectric.buildActivity(TaskGameTrialActivity.class,
                started("TaskGameTrialActivity")).setup().get();
        waitFor(() -> adapter(list) != null && adapter(list).getItemCount() > 4);
        return list;
    }

    private static RecyclerView.Adapter adapter(TaskGameTrialActivity list) throws Exception {
        // The adapter field is declared on the screen's superclass, so the lookup goes one level
        // up; it stays null until the first load succeeds.
        Field field = list.getClass().getSuperclass().getDeclaredField("adapter");
        field.setAccessible(true);
        return (RecyclerView.Adapter) field.get(list);
    }

    private static int unfinished(TaskGameTrialActivity list) throws Exception {
        // The unfinished count is read from the same superclass by reflection.
        Field field = list.getClass().getSuperclass().getDeclaredField("unfinishedCount");
        field.setAccessible(true);
        return field.getInt(list);
    }

    /** The row at this position, scrolled into view. */
    private static View row(TaskGameTrialActivity list, final int position) throws Exception {
        final RecyclerView rv = (RecyclerView) list.findViewById(R.id.gp_game_task_base_task_list_recycler_view);
        // Rows off screen have no holder, so the list is scrolled first and the test waits for a
        // layout pass to bind the position.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
}
