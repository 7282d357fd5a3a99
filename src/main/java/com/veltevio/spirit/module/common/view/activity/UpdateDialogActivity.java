/*
 * Shows the app-update prompt as a dialog-only activity driven by the static updateInfo, which a
 * caller must set before starting it; without it, or without a download URL, the activity finishes
 * at once. onCreate works out the file name, the target path and the force flag, then builds the
 * dialog. Its positive button either installs an APK that is already downloaded or starts a
 * background download. Progress is posted to the main thread through a Handler, and when it
 * reaches the maximum the file is recorded and the installer is launched. A non-null download
 * result leads to the no-network dialog, whose outcome depends on the force flag.
 */
package com.veltevio.spirit.module.common.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.config.AppConstants;
import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.proto.model.UpdateProto;
import com.veltevio.basic_lib.devicecheck.AppInstaller;
import com.xxlib.utils.ApkRecordUtils;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.StringUtils;
import com.xxlib.utils.download.DownloadNotifier;
import com.xxlib.utils.download.Downloader;

import java.io.File;

/**
 * 软件更新Activity，纯弹窗
 */

public class UpdateDialogActivity extends BaseLoadingActivity {

    /**
     * Static input shared with whoever launches this activity; onCreate reads it and finishes
     * immediately when it is null.
     */
    public static UpdateProto.UpdateResponse updateInfo;
    private boolean forceUpdate = false;
    private String fileName = "";
    private String downloadUrl = "";
    /**
     * Set only on the main thread once progress equals max; after that the positive button
     * installs instead of downloading again.
     */
    private boolean downloaded = false;
    private String apkPath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (updateInfo == null) {
            finish();
            return;
        }

        // Forced mode is chosen only when the update control value is 103. It hides the negative
        // button here, keeps it invisible after the download, and makes the no-network dialog
        // leave the app.
        forceUpdate = updateInfo.getUpdateControl().getValue() == 103;

        // 更新文案
        String tips = updateInfo.getDescription();
        if (updateInfo.getInstallInfo() != null) {
            fileName = updateInfo.getInstallInfo().getFileName();
            downloadUrl = updateInfo.getInstallInfo().getInstallUrl();
        }

        if (TextUtils.isEmpty(downloadUrl)) {
            finish();
            return;
        }

        // Keeps only the last path segment, so a server name such as "a/b/app.apk" becomes
        // "app.apk" and the APK is written directly under the downloads directory.
        if (!TextUtils.isEmpty(fileName)) {
            fileName = new File(fileName).getName();
        }

        // Empty, "." and ".." cannot name a file inside the directory, so the current time in
        // milliseconds is used as the name instead.
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            fileName = "" + System.currentTimeMillis();
        }

        apkPath = OcrPaths.downloadsDir + fileName;

        // Download callbacks arrive on the worker thread, so every view update is moved back to
        // the UI thread through this main-looper Handler.
        final Handler handler = new Handler(getMainLooper());

        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(getString(R.string.update_title));
        builder.setPositiveText(getString(R.string.update_yes_btn_str));
        builder.setNegativeText(getString(R.string.update_no_btn_str));
        builder.setCancelable(true);
        builder.setContent(tips);
        builder.setHideNegative(forceUpdate);
        builder.setCallback(new DialogBuilder.ButtonCallback() {
            @Override
            public void onPositive(final Dialog dialog, Context context) {
                // A tap after a finished download only relaunches the installer on the same path.
                if (downloaded) {
                    AppInstaller.install(UpdateDialogActivity.this, new File(apkPath));
                    return;
                } else {
                    // Both buttons stay hidden for the whole download and reappear only when
                    // progress reaches max, with the positive one relabelled for installing.
                    dialog.findViewById(R.id.common_dialog_btn_neg).setVisibility(View.GONE);
                    dialog.findViewById(R.id.common_dialog_btn_pos).setVisibility(View.GONE);
                    dialog.findViewById(R.id.common_dialog_download_progress).setVisibility(View.GONE);

                    final ProgressBar progressBar = dialog.findViewById(R.id.common_dialog_download_progress_bar);
                    final TextView tipsView = dialog.findViewById(R.id.common_dialog_download_tips);

                    tipsView.setText(StringUtils.format(
                            "%s",
                            getString(R.string.update_progress, 0) + "%")
                    );

                    dialog.findViewById(R.id.common_dialog_download_layout).setVisibility(View.VISIBLE);

                    // Downloader.download is called off the UI thread, and its return value is
                    // checked when the call returns. Progress reaches the dialog only through the
                    // listener below.
                    new Thread() {
                        @Override
                        public void run() {
                            if (Downloader.download(downloadUrl, apkPath, 0, new DownloadNotifier.ProgressListener() {
                                @Override
                                public void onProgress(final int max, final int progress, final Object... others) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Progress is divided as a float before scaling, so 50
                                            // of 200 gives 0.25 and then 25; integer division
                                            // would give 0 for any partial download.
                                            int progressCent = (int) ((progress * 1.0f / max) * 100);
                                            progressBar.setProgress(progressCent);
                                            tipsView.setText(StringUtils.format(
                                                    "%s",
                                                    getString(R.string.update_progress, progressCent) + "%")
                                            );
                                            // Completion is detected from progress reaching max
                                            // rather than from the return value, so the install
                                            // starts from inside this posted update.
                                            if (progress == max) {
                                                // 完成
                                                ApkRecordUtils.record(apkPath, AppConstants.productType);
                                                downloaded = true;

                                                dialog.findViewById(R.id.common_dialog_download_layout).setVisibility(View.GONE);
                                                dialog.findViewById(R.id.common_dialog_btn_neg).setVisibility(forceUpdate ? View.INVISIBLE : View.VISIBLE);
                                                dialog.findViewById(R.id.common_dialog_btn_pos).setVisibility(View.VISIBLE);
                                                ((TextView) dialog.findViewById(R.id.common_dialog_btn_pos)).setText(R.string.update_install_btn_str);

                                                AppInstaller.install(UpdateDialogActivity.this, new File(apkPath));
                                            }
                                        }
                                    });
                                }
                            }) != null) {
                                // A non-null return is treated as a failed download, and the
                                // no-network dialog is shown with the current force flag.
                                showNoNetDialog(forceUpdate);
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onNegative(Dialog dialog, Context context) {
                // Declining dismisses the dialog and also closes this dialog-only activity.
                dialog.dismiss();
                finish();
            }
        });

        DialogUtils.showDialog(this, builder);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shown after a failed download; the negative button is hidden, so onNegative is left empty.
     */
    protected void showNoNetDialog(final boolean forceUpdate) {
        DialogBuilder builder = new DialogBuilder();
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.common_tips));
        builder.setHideNegative(true);
        builder.setPositiveText(getString(R.string.i_got_it));
        builder.setContent(getString(R.string.common_no_net));
        builder.setCallback(new DialogBuilder.ButtonCallback() {
            @Override
            public void onPositive(Dialog dialog, Context context) {
                if (forceUpdate) {
                    // 强制更新的情况下点确定回桌面
                    goHomeAndExit();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onNegative(Dialog dialog, Context context) {

            }
        });

        DialogUtils.showDialog(this, builder);
    }

    /**
     * Starts the home screen in a new task before asking AppUtils to exit the app, so the home
     * screen is in front when the app exits.
     */
    private void goHomeAndExit() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        AppUtils.exitApp(this, getPackageName());
    }
}
