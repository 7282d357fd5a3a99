package com.veltevio.network.core;

/**
 * Called on the main thread once a request ends.
 */
public abstract class ReportCallback {

    public abstract void onSuccess(NetworkResponse response);

    public abstract void onFailure(NetworkResponse response);

    public void onProgress(int current, int total) {
    }

    /**
     * Told before a transport failure: code 1998 and the HTTP status (-1 when none came back).
     */
    public void onError(int code, int realCode) {
    }
}
