/*
 * Shows a recommended task card with an icon and two lines of text built from a TaskInfo, and lets
 * the user claim or dismiss it. Claiming needs a logged-in user and a task in state 0. It reports
 * the got-task state, and only a reply whose task resource has type 1 starts the apk download,
 * opens the trial screen and closes the card. Every close is an EmptyHolder posted on the default
 * EventBus, and the view consumes all touches while shown.
 */
package com.veltevio.spirit.module.script.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltevio.basic_lib.devicecheck.AppInstaller;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.UpdateHolder.EmptyHolder;
import com.veltevio.spirit.module.task.list.TaskReportManager;
import com.veltevio.spirit.util.DefaultIconPicker;
import com.veltevio.spirit.widget.CommonImageView;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.StringUtils;
import com.xxlib.utils.download.DownloadManager;
import com.xxlib.utils.download.DownloadListener;

import java.io.File;

import com.protocol.message.HoneyTaskService;
import com.protocol.message.Protocol;
import com.protocol.message.TaskProto;

import org.greenrobot.eventbus.EventBus;

public class RecommendTaskView extends FrameLayout {

    private Context context;

    @BindView(R.id.recommend_task_tips1)
    TextView mRecommendTaskTips1;

    @BindView(R.id.recommend_task_tips2)
    TextView mRecommendTaskTips2;

    @BindView(R.id.recommend_task_get_btn)
    TextView mRecommendTaskGetBtn;

    @BindView(R.id.recommend_task_close_btn)
    ImageView mRecommendTaskCloseBtn;

    @BindView(R.id.recommend_task_icon)
    CommonImageView mRecommendTaskIcon;

    /**
     * Holds the last non-null task passed to setData; the get-button handler reads its state and
     * game from here.
     */
    private TaskProto.TaskInfo task;

    public RecommendTaskView(Context context) {
        super(context);
        this.context = context;
        // The layout is inflated and the fields bound here, so they are set before setData can
        // run.
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.main_recommend_task_view, this);
        ButterKnife.bind(this);
    }


    /**
     * A null task does not clear the card; it asks for the card to close instead, and the previous
     * task stays stored.
     */
    public void setData(TaskProto.TaskInfo data) {
        if (data == null) {
            notifyClose();
            return;
        }
        this.task = data;

        if (null != mRecommendTaskIcon) {
            // The placeholder comes from DefaultIconPicker.nextDrawable and is used in case the
            // icon URL cannot be shown.
            mRecommendTaskIcon.setImage(data.getIcon().getUrl(), DefaultIconPicker.nextDrawable());
        }

        if (null != mRecommendTaskTips1) {
            // Both tips are format strings run through fromHtml, so the resource text may carry
            // markup around the game name, target value and honey count.
            mRecommendTaskTips1.setText(StringUtils.fromHtml(AppUtils.getContext().getString(R.string.task_recommend_tips1,
                    data.getGame().getApp().getName(), data.getTargetValue())));
        }

        if (null != mRecommendTaskTips2) {
            mRecommendTaskTips2.setText(StringUtils.fromHtml(AppUtils.getContext().getString(R.string.task_recommend_tips2, data.getHoneyCount())));
        }
    }


    @OnClick({R.id.recommend_task_get_btn, R.id.recommend_task_close_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.recommend_task_get_btn:
                // Without a login the user only gets the login dialog, shown on the activity
                // ActionReporter currently holds, and the card stays open.
                if (!UserManager.isLoggedIn()) {
                    DialogUtils.showLoginRequired(ActionReporter.getInstance().getActivityRef().get());
                } else {
                    // Tasks in any state other than 0 make the get button do nothing.
                    if (task.getState() == 0) {
                        TaskReportManager.getInstance().reportTaskState(task, TaskProto.TaskState.XXHoneyTaskState_GotTask,
                                true, new ReportCallback() {
                                    @Override
                                    public void onSuccess(NetworkResponse response) {
                                        // resource type 1: the task comes with an apk to download
                                        if (response == null || response.data == null
                                                || ((HoneyTaskService.TaskMessage) response.data).getUpdateStateRes().getTask() == null
                                                || ((HoneyTaskService.TaskMessage) response.data).getUpdateStateRes().getTask().getResource() == null
                                                || ((HoneyTaskService.TaskMessage) response.data).getUpdateStateRes().getTask().getResource().getResType() != 1) {
                                            // A reply without a type-1 resource follows the same
                                            // path as a network failure.
                                            onFailure(response);
                                        } else {
                                            // The download is queued first; the trial screen opens
                                            // and the card closes without waiting for it to
                                            // finish.
                                            downloadApk(task.getGame());
                                            ViewJumpManager.startTaskGameTrial();
                                            notifyClose();
                                        }
                                    }

                                    @Override
                                    public void onFailure(NetworkResponse response) {
                                        // Code 1001 and a null response leave the card open; every
                                        // other failure closes it.
                                        if (response != null && response.code != 1001) {
                                            notifyClose();
                                        }
                                    }

                                    @Override
                                    public void onProgress(int current, int total) {

                                    }
                                });
                    }
                }
                break;
            case R.id.recommend_task_close_btn:
                notifyClose();
                break;
        }
    }

    /**
     * The view never removes itself; closing is only this event, which subscribers act on.
     */
    private void notifyClose(){
        EventBus.getDefault().post(new EmptyHolder());
    }

    /**
     * Saves the game's apk under OcrPaths.downloadsDir, named by the app name and tagged with its
     * package name and the apk MIME type. When the download completes, the installer is started on
     * that file; errors and progress are ignored.
     */
    private void downloadApk(Protocol.Game game) {
        if (game == null) {
            return;
        }
        DownloadManager.getInstance().download(game.getApp().getDetail().getDownload().getUrl(), OcrPaths.downloadsDir,
                game.getApp().getName(), game.getApp().getDetail().getPackageName(), "application/vnd.android.package-archive",
                AppUtils.getContext().getString(R.string.main_text_hint_download_fail), new DownloadListener() {
                    @Override
                    public void onComplete(String path) {
                        AppInstaller.install(AppUtils.getContext(), new File(path));
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onProgress(int current, int total) {

                    }
                });
    }

    // Swallow all touches so they do not reach the views beneath
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
