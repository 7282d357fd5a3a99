/*
 * Runs a blocking Downloader call on the background executor and relays its start, progress and
 * result to a listener through a main-looper Handler. All posts come from the one worker thread to
 * the same Handler, so the listener hears onStart first, then progress, then onComplete or
 * onError.
 */
package com.xxlib.utils.download;

import android.os.Handler;
import android.os.Looper;

import com.veltevio.spirit.util.BackgroundExecutor;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.ToastUtil;

/**
 * Downloads a file into dir + title in the background; the listener hears on the main thread.
 */
public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public void download(final String url, String dir, String title, String desc, String mimeType,
                         final String failText, final DownloadListener listener) {
        // The title is appended to dir with no separator added, so dir must end with one for the
        // file to land inside it.
        final String path = dir + title;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
                final Exception e = Downloader.download(url, path, 0, new DownloadNotifier.ProgressListener() {
                    @Override
                    public void onProgress(final int total, final int current, Object... params) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Downloader reports total before current; the listener takes them
                                // the other way round.
                                listener.onProgress(current, total);
                            }
                        });
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result from Downloader means success; on failure the error is
                        // logged and failText is shown as a toast before onError.
                        if (e == null) {
                            listener.onComplete(path);
                        } else {
                            Logger.logException("DownloadManager", e);
                            ToastUtil.show(AppUtils.getContext(), failText);
                            listener.onError();
                        }
                    }
                });
            }
        });
    }
}
