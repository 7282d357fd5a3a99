/*
 * Displays the current script's log file. onCreate fills in the log path pattern with the script
 * id, shows the loading state and reads the file on a background thread into logContent. When that
 * thread posts message 100, the main-thread handler replaces the loading view with either an
 * empty-state text or the log text. The title bar's back image closes the screen, and its share
 * text sends the file through an ACTION_SEND intent. onDestroy drops pending messages so no result
 * is shown after the screen is gone.
 */
package com.veltevio.spirit.module.setting.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veltevio.config.UserDataPaths;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.util.stats.StatsReporter;
import com.veltevio.spirit.widget.StateLayout;
import com.veltevio.spirit.widget.TitleBar;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.LogUtils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 脚本日志查看
 */

public class ScriptLogActivity extends BaseLoadingActivity implements View.OnClickListener {

    @BindView(R.id.script_log_title_bar)
    TitleBar mTitleBar;

    @BindView(R.id.script_log_content)
    TextView mContent;

    @BindView(R.id.script_log_state_layout)
   StateLayout mStateLayout;


    private String logFilePath;
    /**
     * Stays null if the file is missing, the read returns null or an IOException occurs;
     * showLogContent treats null and empty alike as "no log".
     */
    private String logContent = null;

    //消息机制
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100 is the only message used, sent once by the reader thread.
            if (msg.what == 100) {
                showLogContent();
            }
        }
    };

    static String reportHashtag = "#跟进问题上报#";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_script_log);
        ButterKnife.bind(this);
        // Locale.ENGLISH keeps the formatted path independent of the device locale.
        logFilePath = String.format(Locale.ENGLISH, UserDataPaths.userLogFile,
                ScriptConfig.getInstance().getScriptId());
        // The read can start before setupViews because its message is handled on the main looper
        // only after onCreate returns, so showLoading always comes first.
        readLogFile();
        setupViews();
    }

    // 在后台线程读取日志文件，读完后通知主线程刷新
    private void readLogFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] readBytes;
                try {
                    if (FileUtils.exists(logFilePath)) {
                        readBytes = FileUtils.readFile(logFilePath);
                        // Decoded with the platform default charset.
                        if (readBytes != null) logContent = new String(readBytes);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Sent even without a file or after a read error so the loading view gets replaced.
                // The field is read once, because onDestroy clears uiHandler.
                Handler handler = uiHandler;
                if (handler != null) handler.sendEmptyMessage(100);
            }
        }).start();
    }

    private void setupViews() {
        if (mStateLayout != null) mStateLayout.showLoading();
        if (mTitleBar != null) {
            mTitleBar.setTitle(R.string.setting_script_log);
            mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back, this);
            mTitleBar.setRightTextWithClick(R.string.common_share, this);
        }
    }

    private void showLogContent() {
        //无日志显示
        if (TextUtils.isEmpty(logContent)) {
            // With nothing to show, the share action is hidden as well.
            mStateLayout.showNoDataText(R.string.state_no_log);
            mTitleBar.hideRightText();
        }else {
            mStateLayout.hide();
            mTitleBar.showRightText();
        }
        // Unlike mStateLayout and mTitleBar above, mContent is null-checked here.
        if (mContent == null) return;
        if (!TextUtils.isEmpty(logContent)) mContent.setText(logContent);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.left_img) {
            finish();
        }else if (viewId == R.id.right_text){
            shareLog();
        }
    }

    private void shareLog() {
        try {
            // Any exception from reporting or starting the share, such as no app accepting
            // ACTION_SEND, is logged rather than crashing the screen.
            StatsReporter.getInstance().report(1317);
            // The file itself is shared, not the loaded text, so sharing does not depend on
            // logContent.
            Uri uri = Uri.fromFile(new File(logFilePath));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("text/plain");
            startActivity(intent);
        } catch (Exception e) {
            Logger.log("ScriptLogActivity",e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (uiHandler != null) {
            // Removing a queued 100 stops showLogContent from running on a destroyed activity.
            uiHandler.removeMessages(100);
            uiHandler = null;
        }
    }
}
