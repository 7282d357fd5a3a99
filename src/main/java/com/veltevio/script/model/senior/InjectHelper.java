package com.veltevio.script.model.senior;

/**
 * Callback of the senior script environment deployment (InjectDialog).
 */
public class InjectHelper {

    public interface InjectCallback {
        void onStart();

        void onSuccess();

        void onFailure();
    }
}
