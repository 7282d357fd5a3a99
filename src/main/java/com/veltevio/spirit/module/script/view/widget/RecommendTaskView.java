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

import com.veltevio.basic_lib.base.report.ActionReporter;
import com.veltevio.basic_lib.devicecheck.QQApiUtils;
import com.veltevio.network.base.NetworkResponse;
import com.veltevio.network.base.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.common.EmptyHolder;
import com.veltevio.spirit.module.task.list.TaskReportManager;
import com.veltevio.spirit.util.DefaultIconPicker;
import com.veltevio.spirit.widget.GPImageView;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.StringUtils;
import com.xxlib.utils.download.DownloadHelper;
import com.xxlib.utils.download.DownloadListener;

import java.io.File;

import favor_buddy.HoneyTaskProto;
import favor_buddy.HoneyTaskResProto;
import favor_buddy.Protocol;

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
    GPImageView mRecommendTaskIcon;

    private HoneyTaskProto.TaskInfo task;

    public RecommendTaskView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.main_recommend_task_view, this);
        ButterKnife.bind(this);
    }


    public void setData(HoneyTaskProto.TaskInfo data) {
        if (data == null) {
            notifyClose();
            return;
        }
        this.task = data;

        if (null != mRecommendTaskIcon) {
            mRecommendTaskIcon.setImage(data.getIcon().getUrl(), DefaultIconPicker.nextDrawable());
        }

        if (null != mRecommendTaskTips1) {
            mRecommendTaskTips1.setText(StringUtils.fromHtml(AppUtils.getContext().getString(R.string.task_recommend_tips1,
                    data.getGame().getGameInfo().getApp().getName(), data.getTargetValue())));
        }

        if (null != mRecommendTaskTips2) {
            mRecommendTaskTips2.setText(StringUtils.fromHtml(AppUtils.getContext().getString(R.string.task_recommend_tips2, data.getRewardValue())));
        }
    }


    @OnClick({R.id.recommend_task_get_btn, R.id.recommend_task_close_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.recommend_task_get_btn:
                if (!UserManager.isLoggedIn()) {
                    DialogUtils.showLoginDialog((Context) ActionReporter.getInstance().getCurrentActivity().get());
                } else {
                    if (task.getState() == 0) {
                        TaskReportManager.getInstance().reportTaskState(task, HoneyTaskProto.XXHoneyTaskState.XXHoneyTaskState_GotTask,
                                true, new ReportCallback() {
                                    @Override
                                    public void onSuccess(NetworkResponse response) {
                                        // resource type 1: the task comes with an apk to download
                                        if (response == null || response.result == null
                                                || ((HoneyTaskResProto.ReportTaskStateRes) response.result).getTaskDetail() == null
                                                || ((HoneyTaskResProto.ReportTaskStateRes) response.result).getTaskDetail().getResource() == null
                                                || ((HoneyTaskResProto.ReportTaskStateRes) response.result).getTaskDetail().getResource().getResType() != 1) {
                                            onFailure(response);
                                        } else {
                                            downloadApk(task.getGame());
                                            ViewJumpManager.startTaskGameTrial();
                                            notifyClose();
                                        }
                                    }

                                    @Override
                                    public void onFailure(NetworkResponse response) {
                                        if (response != null && response.errorCode != 1001) {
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

    private void notifyClose(){
        org.a.a.c.a().c(new EmptyHolder());
    }

    private void downloadApk(Protocol.TaskGame game) {
        if (game == null) {
            return;
        }
        DownloadHelper.getInstance().download(game.getGameInfo().getApp().getApkFile().getUrl(), OcrPaths.DOWNLOADS_DIR,
                game.getGameInfo().getApp().getName(), game.getGameInfo().getPackageName(), "application/vnd.android.package-archive",
                AppUtils.getContext().getString(R.string.main_text_hint_download_fail), new DownloadListener() {
                    @Override
                    public void onComplete(String path) {
                        QQApiUtils.installApk(AppUtils.getContext(), new File(path));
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
