package com.veltevio.script.model;

import android.app.Activity;
import android.text.TextUtils;

import com.proto.message.FeedbackProto;
import com.veltevio.config.UserDataPaths;
import com.veltevio.network.FeedbackApi;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.script.R;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.ToastUtil;

import java.util.Locale;

/**
 * Sends the script's log file as a feedback entry tagged "#跟进问题上报#".
 */
public class ScriptDebugLogUploader {

    public static void uploadDebugLog(Activity activity, boolean unused) {
        String path = String.format(Locale.ENGLISH, UserDataPaths.userLogFile, ScriptConfig.getInstance().getScriptId());
        String log = null;
        try {
            if (FileUtils.exists(path)) log = new String(FileUtils.readFile(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(log)) {
            ToastUtil.show(R.string.state_no_log);
            return;
        }
        boolean sent = FeedbackApi.sendFeedback(FeedbackProto.FeedbackType.XXFeedBackTypeNone, "#跟进问题上报#" + log, "", 0,
                activity.getPackageName(), null, new ReportCallback() {
                    @Override
                    public void onSuccess(NetworkResponse response) {
                        FeedbackProto.FeedbackResult result = (FeedbackProto.FeedbackResult) response.data;
                        ToastUtil.show(result.getResultCode() == 0 ? R.string.feedback_success : R.string.feedback_failed);
                    }

                    @Override
                    public void onFailure(NetworkResponse response) {
                        ToastUtil.show(R.string.common_no_net);
                    }
                });
        if (!sent) ToastUtil.show(R.string.common_no_net);
    }
}
