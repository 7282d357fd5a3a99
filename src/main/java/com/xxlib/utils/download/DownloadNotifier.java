package com.xxlib.utils.download;

public class DownloadNotifier {

    public interface ProgressListener {
        void onProgress(int total, int current, Object... params);
    }
}
