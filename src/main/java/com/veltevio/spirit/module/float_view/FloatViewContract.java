/*
 * Contract between the floating point view and its presenter: the presenter starts, stops or hides
 * the script, and the view renders the starting, running, idle and visibility states.
 */
package com.veltevio.spirit.module.float_view;

public interface FloatViewContract {
    interface FloatViewPresenter {
        void toggleScript();
        void showHideDialog();
    }

    interface FloatViewView {
        void showStarting();
        void showRunning();
        void showIdleState();
        void hideRunningState();
        void showFloatView();
        void hideFloatView();
        void setPresenter(FloatViewPresenter presenter);
    }
}
