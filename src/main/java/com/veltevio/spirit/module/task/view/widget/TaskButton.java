/*
 * Turns a TaskInfo plus a task type (101 to 104 are the types tested) into one button look and one
 * click action. bind and every matching update event call updateButtonState. That method checks
 * expiry, then end time, then capacity, and only after those switches on states 0 to 3. A click
 * first checks the network. It then either moves the task forward through TaskReportManager or, in
 * state 1, downloads or launches the task's game.
 */
package com.veltevio.spirit.module.task.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.protocol.message.HoneyTaskService;
import com.protocol.message.Protocol;
import com.protocol.message.TaskProto;
import com.veltevio.basic_lib.devicecheck.AppInstaller;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.common.UpdateHolder;
import com.veltevio.spirit.module.common.time.NetTimeSync;
import com.veltevio.spirit.module.task.list.TaskReportManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils;
import com.xxlib.utils.NetworkUtils;
import com.xxlib.utils.PackageUtils;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.download.DownloadListener;
import com.xxlib.utils.download.DownloadManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows one task's action button, or only a done icon, based on the task's state and the type it
 * was bound with. It also runs that action on click. It receives task updates from the default
 * EventBus from construction on, except while it is detached.
 */
public class TaskButton extends FrameLayout implements View.OnClickListener {

    /**
     * This is replaced by each bind and by each matching event. While it is null, both redraws and
     * clicks do nothing.
     */
    private TaskProto.TaskInfo taskInfo;
    /**
     * This is the type given to bind. It stays the same across update events.
     */
    private long taskType;

    private TextView actionText;
    private ImageView doneIcon;
    private Context context;

    public TaskButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TaskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TaskButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Registering here means every constructor path subscribes; attaching again after a detach
     * subscribes anew. Either child view may be absent from the layout, so all later code checks
     * each one for null.
     */
    private void init() {
        EventBus.getDefault().register(this);

        // Because this view is passed as the root, the layout's views are attached as its
        // children.
        LayoutInflater.from(context).inflate(R.layout.task_button, this);
        actionText = (TextView) findViewById(R.id.task_btn_text);
        if (actionText != null) {
            // Only the text view takes clicks; the done icon has no listener.
            actionText.setOnClickListener(this);
        }
        doneIcon = (ImageView) findViewById(R.id.task_btn_done);
    }

    public void bind(TaskProto.TaskInfo task, long taskType) {
        taskInfo = task;
        this.taskType = taskType;
        updateButtonState();
    }

    private void updateButtonState() {
        if (taskInfo == null) {
            return;
        }

        LogUtils.Logger.debug("GPTaskButton", "task id:" + taskInfo.getTaskId());
        LogUtils.Logger.debug("GPTaskButton", "task name:" + taskInfo.getTaskName());
        LogUtils.Logger.debug("GPTaskButton", "task state:" + taskInfo.getState());
        LogUtils.Logger.debug("GPTaskButton", "task remainCount:" + taskInfo.getRemainCount());
        LogUtils.Logger.debug("GPTaskButton", "task endTime:" + taskInfo.getEndTime());

        // Times from the task are in seconds, the synced net time is in milliseconds
        if (taskInfo.getExpireTime() != 0 && (NetTimeSync.getNetTime() - taskInfo.getExpireTime() * 1000) >= 0 && taskInfo.getState() != 3) {
            // An expired task that is not done (state 3) wins over every other case and gets a
            // gray, unclickable expire label. For example, an expire time of 1,000 s counts as
            // passed once net time reaches 1,000,000 ms.
            if (actionText != null) {
                actionText.setVisibility(VISIBLE);
                actionText.setText(R.string.gp_game_task_btn_state_of_expire);
                actionText.setBackgroundResource(R.drawable.common_button_gray);
                actionText.setClickable(false);
            }
            if (doneIcon != null) {
                doneIcon.setVisibility(GONE);
            }
            return;
        }

        if (taskInfo.getState() != 2 && taskInfo.getState() != 3
                && taskInfo.getEndTime() != 0 && (NetTimeSync.getNetTime() - taskInfo.getEndTime() * 1000 >= 0)) {
            // This case covers states other than 2 and 3 whose end time has passed. They get a
            // gray, unclickable finished label.
            if (actionText != null) {
                actionText.setVisibility(VISIBLE);
                actionText.setText(R.string.gp_game_task_btn_state_of_finish);
                actionText.setBackgroundResource(R.drawable.common_button_gray);
                actionText.setClickable(false);
            }
            if (doneIcon != null) {
                doneIcon.setVisibility(GONE);
            }
            return;
        }

        if (taskInfo.getRemainCount() <= 0 && taskInfo.getState() == 0
                && (taskType == 103L || taskType == 104L)) {
            // A 103 or 104 task in state 0 with no places left gets a gray no-capacity label and
            // cannot be clicked.
            if (actionText != null) {
                actionText.setVisibility(VISIBLE);
                actionText.setText(R.string.gp_game_task_btn_state_of_no_capacity_task);
                actionText.setBackgroundResource(R.drawable.common_button_gray);
                actionText.setClickable(false);
            }
            if (doneIcon != null) {
                doneIcon.setVisibility(GONE);
            }
            return;
        }

        // The remaining cases go by state alone. A state outside 0 to 3 leaves both views as they
        // were.
        switch (taskInfo.getState()) {
            case 0:
                if (actionText != null) {
                    actionText.setVisibility(VISIBLE);
                    actionText.setBackgroundResource(R.drawable.common_button_blue);
                    actionText.setClickable(true);
                    // Type 101 shows the to-do label in both state 0 and state 1.
                    if (taskType == 101L) {
                        actionText.setText(R.string.gp_game_task_btn_state_of_to_do_task);
                    } else {
                        actionText.setText(R.string.gp_game_task_btn_state_of_get_task);
                    }
                }
                if (doneIcon != null) {
                    doneIcon.setVisibility(GONE);
                }
                break;

            case 1:
                if (actionText != null) {
                    actionText.setVisibility(VISIBLE);
                    if (taskType == 101L) {
                        actionText.setText(R.string.gp_game_task_btn_state_of_to_do_task);
                        actionText.setBackgroundResource(R.drawable.common_button_blue);
                        actionText.setClickable(true);
                    } else {
                        // For other types, whether the game package is installed picks the open or
                        // the download label. A click in state 1 makes the same check.
                        if (PackageUtils.isInstalled(context, taskInfo.getGame().getApp().getDetail().getPackageName())) {
                            actionText.setText(R.string.common_open);
                        } else {
                            actionText.setText(R.string.common_download);
                        }
                        actionText.setBackgroundResource(R.drawable.common_button_blue);
                        actionText.setClickable(true);
                    }
                }
                if (doneIcon != null) {
                    doneIcon.setVisibility(GONE);
                }
                break;

            case 2:
                if (actionText != null) {
                    actionText.setVisibility(VISIBLE);
                    // Type 102 in state 2 shows a blue processing label that cannot be clicked.
                    // Other types get a clickable orange claim label.
                    if (taskType == 102L) {
                        actionText.setText(R.string.gp_game_task_btn_state_of_processing_task);
                        actionText.setBackgroundResource(R.drawable.common_button_blue);
                        actionText.setClickable(false);
                    } else {
                        actionText.setText(R.string.gp_game_task_btn_state_of_get_honey);
                        actionText.setBackgroundResource(R.drawable.gp_game_btn_orange_selector);
                        actionText.setClickable(true);
                    }
                }
                if (doneIcon != null) {
                    doneIcon.setVisibility(GONE);
                }
                break;

            case 3:
                if (actionText != null) {
                    // When done, the label is hidden and only the done icon shows.
                    actionText.setVisibility(GONE);
                }
                if (doneIcon != null) {
                    doneIcon.setVisibility(VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Without a network, a click only shows a toast.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.show(R.string.common_no_net);
            return;
        }
        performAction();
    }

    private void performAction() {
        if (taskInfo == null) {
            return;
        }

        TaskProto.TaskState nextState = null;
        // In state 0, types 102 to 104 request the got-task state. Type 101 in state 0 sends
        // nothing.
        if (taskInfo.getState() == 0) {
            if (taskType == 102L || taskType == 103L || taskType == 104L) {
                nextState = TaskProto.TaskState.XXHoneyTaskState_GotTask;
            }
        } else if (taskInfo.getState() == 2) {
            // In state 2, types 101, 103 and 104 request the claim state. Type 102 in state 2
            // sends nothing.
            if (taskType == 101L || taskType == 103L || taskType == 104L) {
                nextState = TaskProto.TaskState.XXHoneyTaskState_ClaimHoney;
            }
        } else if (taskInfo.getState() == 1) {
            // State 1 sends no report for any type. It downloads the game if its package is
            // missing and launches it otherwise.
            if (!PackageUtils.isInstalled(context, taskInfo.getGame().getApp().getDetail().getPackageName())) {
                downloadApp(taskInfo.getGame());
            } else {
                AppInstaller.launch(taskInfo.getGame().getApp().getDetail().getPackageName());
            }
        }

        if (nextState != null) {
            // The network is checked again right before the report is sent.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                ToastUtil.show(R.string.common_no_net);
                return;
            }

            // Only onSuccess acts; progress and failure callbacks do nothing.
            TaskReportManager.getInstance()
                    .reportTaskState(taskInfo, nextState, true, new ReportCallback() {
                        @Override
                        public void onProgress(int p, int total) {

                        }

                        @Override
                        public void onSuccess(NetworkResponse response) {
                            try {

                                // For 103 and 104, a reply whose task is in state 1 makes the
                                // button redraw if the game is installed, or starts the game
                                // download. The reply data is cast to TaskMessage, and any
                                // exception from this block is caught and printed.
                                if ((taskType == 103L || taskType == 104L)
                                        && response != null && response.data != null &&
                                        ((HoneyTaskService.TaskMessage) response.data).getUpdateStateRes() != null &&
                                        ((HoneyTaskService.TaskMessage) response.data).getUpdateStateRes().getTask() != null &&
                                        ((HoneyTaskService.TaskMessage) response.data).getUpdateStateRes().getTask().getState() == 1) {

                                    if (PackageUtils.isInstalled(context, taskInfo.getGame().getApp().getDetail().getPackageName())) {
                                        updateButtonState();
                                    } else {
                                        downloadApp(taskInfo.getGame());
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(NetworkResponse response) {

                        }
                    });
        }
    }

    private void downloadApp(Protocol.Game game) {
        // A null game starts no download.
        if (game == null) {
            return;
        }

        // The file is saved under OcrPaths.downloadsDir with the game's file name, size and the
        // APK MIME type. The string resource is the failure hint passed to the download manager.
        DownloadManager.getInstance().download(game.getApp().getDetail().getDownload()
                .getUrl(), OcrPaths.downloadsDir, game.getApp().getDetail()
                .getFileName(), game.getApp().getSize(), "application/vnd.android.package-archive", AppUtils.getContext().getString(R.string.main_text_hint_download_fail), new DownloadListener() {
            @Override
            public void onProgress(int state, int bytes) {
            }

            @Override
            public void onComplete(String path) {
                // When the download completes, installation starts from the path the download
                // manager returns.
                AppInstaller.install(AppUtils.getContext(), new File(path));
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Registers again when the view is attached after a detach, as a reused list row is.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check matters on the first attach, because init has already registered and
        // registering twice would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * While detached this view receives no task updates.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHoneyTaskEvent(UpdateHolder.VersionHolder event) {
        if (event == null || event.version == null) {
            return;
        }

        LogUtils.Logger.debug("GPTaskButton", "taskId:" + event.version.getTaskId() + "  taskState:" + event.version.getState());
        // Only an event for the bound task id replaces taskInfo and redraws; the task type is
        // kept.
        if (taskInfo != null && event.version != null && taskInfo.getTaskId() == event.version.getTaskId()) {
            LogUtils.Logger.debug("GPTaskButton", "task btn state:" + event.version.getState());
            taskInfo = event.version;
            updateButtonState();
        }
    }

}
