/*
 * Empty default callbacks, so a subclass overrides only the download events it needs.
 */
package com.xxlib.utils.download;

public abstract class DownloadListener {

    public void onStart() {
    }

    public void onProgress(int current, int total) {
    }

    public void onComplete(String path) {
    }

    public void onError() {
    }
}
