package com.xxlib.report.click;

public interface RequestCallback {
    /**
     * Called on the main thread.
     */
    void onResult(ResultCode code);
}
