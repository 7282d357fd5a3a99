/*
 * Lets the user type feedback and an optional contact, then submit it from the title bar's right
 * text. On submit, empty content is rejected with a toast. Otherwise a loading dialog appears, the
 * contact is classified, and the app label plus the current script's game name and version are put
 * in front of the text before FeedbackApi sends it. Every result path dismisses the dialog and
 * shows a toast: the callback's success, its failure, or a false return from sendFeedback. Only a
 * zero result code closes the screen.
 */
package com.veltevio.spirit.module.setting.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.veltevio.network.FeedbackApi;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.script.manager.ScriptInfoRepository;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.proto.message.FeedbackProto;
import com.proto.model.ScriptProto;
import com.xxlib.utils.AccountValidator;
import com.xxlib.utils.ToastUtil;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.keyboard.KeyboardUtils;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseLoadingActivity implements View.OnClickListener {

    private EditText contentEdit;
    private EditText contactEdit;
    /**
     * Set in submitFeedback before sendFeedback runs, because showNetworkError and
     * onFeedbackResponse both dismiss it and rely on it being set first.
     */
    private Dialog sendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
    }

    private void initViews() {
        initTitleBar();

        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.feedback_contact_way);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.feedback_title_bar);

        if (titleBar != null) {
            titleBar.setTitle(R.string.setting_feedback);
            titleBar.setLeftImage(R.drawable.common_icon_title_bar_back, this);
            titleBar.setRightTextWithClick(R.string.common_submit, this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.left_img) {
            // The back image hides the soft keyboard before finishing, so it does not stay open
            // over the previous screen.
            KeyboardUtils.hideSoftInput(this);
            finish();
        }
        else if (id == R.id.right_text) {
            submitFeedback();
        }
    }

    private void submitFeedback() {
        String content = contentEdit.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(R.string.feedback_content_null_tips);
            return;
        }

        sendingDialog = DialogUtils.createLoadingDialog(this, false,getString(R.string.common_sending), null);

        sendFeedback(content);
    }

    private void sendFeedback(String content) {
        String contact = contactEdit.getText().toString().trim();
        int contactType;

        // The checks run in order, so a contact accepted by several validators gets the code of
        // the first match. For example, a digit string that passes isPhoneNumber gets 1. An empty
        // or unrecognised contact gets 0 and is still sent.
        if (AccountValidator.isPhoneNumber(contact))
            contactType = 1;
        else if (AccountValidator.isEmail(contact))
            contactType = 2;
        else if (AccountValidator.isQQNumber(contact))
            contactType = 3;
        else
            contactType = 0;

        // Fallback label, used when the package lookup below throws; that exception is only
        // logged.
        String appName = "示例应用";
        try {
            appName = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo
                    .loadLabel(getPackageManager()).toString();
        }
        catch (Exception e) {
            Logger.log("FeedbackActivity", "");
        }

        String gameName = "";
        String gameVersion = "";
        // With no current script, the game name and version stay empty strings.
        ScriptProto.ScriptInfo scriptInfo = ScriptInfoRepository.getInstance().getScriptInfo();

        if (scriptInfo != null) {
            gameName = scriptInfo.getAppName();
            gameVersion = scriptInfo.getVersion();
        }

        // Example: label "A", script "B" with version "1.0", and text "slow" give "A,B,1.0,slow".
        // With no script the result is "A,,,slow".
        content = String.format("%s,%s,%s,%s", appName, gameName, gameVersion, content);

        Logger.log("FeedbackActivity", "feedback content is " + content);

        // A false return means the send did not start, and that case is handled after the call.
        // The callbacks cover every other outcome.
        boolean isConnect = FeedbackApi.sendFeedback(FeedbackProto.FeedbackType.XXFeedBackTypeNone, content, contact, contactType,
            getPackageName(), null, new ReportCallback() {
                @Override
                public void onSuccess(NetworkResponse response) {
                    onFeedbackResponse(response);
                }

                @Override
                public void onFailure(NetworkResponse response) {
                    showNetworkError();
                }

                @Override
                public void onProgress(int current, int total) {
                }
            });

        Logger.log("FeedbackActivity", "isConnect " + isConnect);

        if (!isConnect)
            showNetworkError();
    }

    private void showNetworkError() {
        sendingDialog.dismiss();
        ToastUtil.show(getString(R.string.common_no_net));
    }

    /**
     * Casts response.data to FeedbackResult. A result code of 0 counts as success and closes the
     * screen, while any other code leaves the form open for another try.
     */
    private void onFeedbackResponse(NetworkResponse response) {
        sendingDialog.dismiss();

        FeedbackProto.FeedbackResult report = (FeedbackProto.FeedbackResult) response.data;

        if (report.getResultCode() == 0) {
            ToastUtil.show(getString(R.string.feedback_success));
            finish();
        }
        else {
            ToastUtil.show(getString(R.string.feedback_failed));
        }
    }
}
