package com.veltevio.spirit.module.setting.view.font;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.spirit.R;
import com.veltevio.spirit.config.OcrPaths;
import com.veltevio.spirit.module.common.UpdateHolder.OcrLibHolder;
import com.proto.model.OcrLibProto;
import com.xxlib.utils.FileUtils;
import com.xxlib.utils.Md5Utils;
import com.xxlib.utils.download.DownloadNotifier;
import com.xxlib.utils.download.Downloader;

import java.io.File;
import java.io.IOException;

public class FontDownloadDialog {

    private Context context;
    private TextView contentText;
    private TextView positiveButton;
    private View downloadLayout;
    private OcrLibProto.OcrLib fontInfo;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Temporary target named <id>.<md5>, chosen by findExistingFile. After a finished download it
     * is deleted whatever the MD5 check gives; when Downloader itself returns an exception it is
     * left in place.
     */
    private File targetFile;

    public FontDownloadDialog(Context context, OcrLibProto.OcrLib fontInfo) {
        this.context = context;
        this.fontInfo = fontInfo;
        showDialog();
        startDownload();
    }

    private void showDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // Back presses and outside taps cannot close the dialog, so the only way out is the
        // positive button, which stays hidden until a result is shown.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.common_dialog);
        // 隐藏Title 和取消按钮
        dialog.findViewById(R.id.common_dialog_title).setVisibility(View.GONE);
        dialog.findViewById(R.id.common_dialog_btn_neg).setVisibility(View.GONE);
        // 显示下载框
        downloadLayout = dialog.findViewById(R.id.common_dialog_download_layout);
        downloadLayout.setVisibility(View.VISIBLE);
        // Content
        contentText = (TextView) dialog.findViewById(R.id.common_dialog_content);
        contentText.setVisibility(View.GONE);
        // Positive
        positiveButton = (TextView) dialog.findViewById(R.id.common_dialog_btn_pos);
        positiveButton.setVisibility(View.GONE);
        progressBar = (ProgressBar) dialog.findViewById(R.id.common_dialog_download_progress_bar);
        progressText = (TextView) dialog.findViewById(R.id.common_dialog_download_progress);

        // The listener only dismisses, and it can be reached only after a result handler makes the
        // button visible.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void startDownload() {
        targetFile = findExistingFile();
        // 启动下载
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Downloader returns null on success and an Exception otherwise. A later copy or
                // checksum failure replaces that value, and the final value alone decides which
                // result is shown.
                Exception exception = Downloader.download(fontInfo.getDownloadUrl(), targetFile.getPath(), (int) targetFile.length(), new DownloadNotifier.ProgressListener() {
                    @Override
                    public void onProgress(final int total, final int current, Object... params) {
                        // Progress arrives on the worker thread, so each update is posted to the
                        // main thread before it touches the views.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateProgress(total, current);
                            }
                        });
                    }
                });
                if (exception == null) {
                    String fileMd5 = Md5Utils.getFileMd5(targetFile);
                    // A mismatch becomes an exception whose message contains MD5, which
                    // onDownloadFailed recognises by substring.
                    if (fileMd5.equals(fontInfo.getMd5())) {
                        try {
                            FileUtils.copyFile(targetFile.getPath(), OcrPaths.tessdataDir + fontInfo.getFileName() + ".traineddata");
                        } catch (IOException e) {
                            exception = e;
                            e.printStackTrace();
                        }
                        // The temporary file is deleted even when the copy threw.
                        FileUtils.deleteFile(targetFile.getPath());
                    } else {
                        exception = new Exception("MD5 not equals");
                        FileUtils.deleteFile(targetFile.getPath());
                    }
                }
                if (exception == null) {
                    onDownloadSuccess();
                } else {
                    onDownloadFailed(exception);
                }
            }
        }.start();
    }

    /**
     * 下载成功
     */
    private void onDownloadSuccess() {
        // On the main thread, replaces the progress area with the success text and close button,
        // then posts an OcrLibHolder carrying fontInfo on the default EventBus.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadLayout.setVisibility(View.GONE);
                positiveButton.setVisibility(View.VISIBLE);
                contentText.setText(R.string.download_font_success);
                contentText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                org.greenrobot.eventbus.EventBus.getDefault().post(new OcrLibHolder().setOcrLib(fontInfo));
            }
        });
    }

    /**
     * 下载失败
     *
     * @param e 异常信息
     */
    private void onDownloadFailed(final Exception e) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadLayout.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                positiveButton.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);
                // ENOSPC or EDQUOT (no space or quota left) gives the no-space text. The worker's
                // MD5 mismatch gives the failed text. Anything else, including a null message or a
                // copy IOException without those words, gives the network-error text.
                if (e.getMessage() != null && (e.getMessage().contains("ENOSPC") || e.getMessage().contains("EDQUOT"))) {
                    contentText.setText(R.string.download_font_no_space);
                } else if (e.getMessage() != null && e.getMessage().contains("MD5")) {
                    contentText.setText(R.string.download_font_failed);
                } else {
                    contentText.setText(R.string.download_font_net_error);
                }
            }
        });
    }

    private void updateProgress(int total, int current) {
        // Both views get the same truncated percentage. For 512 of 2048 the ratio is 0.25, so the
        // view shows 25%; for 2047 of 2048 it shows 99%.
        progressBar.setProgress((int) (((current * 1.0) / total) * 1.0 * 100));
        progressText.setText(((int) (((current * 1.0) / total) * 1.0 * 100)) + "%");
    }

    /**
     * Looks for a file named <id>.<suffix> whose id matches fontInfo and whose suffix is not
     * traineddata. A suffix equal to the expected MD5 means that file is reused; any other suffix
     * means it is deleted. In every other case the default <id>.<md5> path is returned.
     */
    private File findExistingFile() {
        File fileDir = new File(OcrPaths.tessdataDir);
        File[] files = fileDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                try {
                    String name = files[i].getName();
                    // For 12.ab34 the parts are 12 and ab34. A non-numeric first part or a name
                    // with no dot throws, and the catch below moves on to the next entry.
                    String[] splits = name.split("\\.");
                    int id = Integer.parseInt(splits[0]);
                    if (id == fontInfo.getId() && !splits[1].equals("traineddata")) {
                        String md5 = splits[1];
                        if (md5.equals(fontInfo.getMd5())) {
                            return new File(files[i].getPath());
                        } else {
                            FileUtils.deleteFile(files[i].getPath());
                            return new File(OcrPaths.tessdataDir + "/" + fontInfo.getId() + "." + fontInfo.getMd5());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return new File(OcrPaths.tessdataDir + "/" + fontInfo.getId() + "." + fontInfo.getMd5());
    }

}
