/*
 * Floating, centered overlay that shows script preparation progress: granting root, checking,
 * downloading or updating with a percentage, then verifying. While shown it is registered on the
 * default EventBus (onShow registers, onDismiss unregisters). Each ScriptEvent is delivered on the
 * main thread. It resets the widgets, applies the texts and visibilities for that state, then asks
 * the TaskManager screen to refresh this view so changed layout params take effect. Window flags
 * keep it from taking focus or touches.
 */
package com.veltevio.script.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltevio.basic_lib.floatview.core.TaskManager;
import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.script.R;
import com.veltevio.script.model.ScriptEvent;
import com.xxlib.utils.LogUtils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScriptLoadingView extends BaseFloatView {


    private TextView loadingText;
    private TextView progressText;
    private ProgressBar progressBar;
    /**
     * Overlay region shown for most states; hidden only while root is being granted.
     */
    private View blankView;

    public ScriptLoadingView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setContentView(R.layout.script_dialog_script_loading);

        View mainLayout = findViewById(R.id.layout_main);
        blankView = findViewById(R.id.layout_blank);
        loadingText = findViewById(R.id.tv_loading);
        progressText = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.pb_loading);

        // Setting even a null listener marks the layout clickable, so taps on the card are
        // consumed instead of reaching views behind it.
        mainLayout.setOnClickListener(null);

        Logger.log("ScriptLoadingView", "initView");

        initLayoutParams();
    }

    /**
     * Runs on the main thread because it touches views. Every event first resets to the default
     * look (percentage text visible, spinner hidden, blank area visible), and the switch then
     * overrides it. States not listed keep that default along with the current loading text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScriptEvent(ScriptEvent scriptEvent) {
        // A logging listener is reattached on each event; it makes the blank area clickable, so
        // taps on it are consumed.
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("ScriptLoadingView", "mBlankView onclick");
            }
        });

        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        blankView.setVisibility(View.VISIBLE);

        switch (scriptEvent.getState()) {
            case SCRIPT_GRANT_ROOT_START:
                loadingText.setText(R.string.script_granting_root);
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.GONE);
                // Same flags as initLayoutParams, applied again so the window ignores touches
                // while root is granted.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                break;
            case SCRIPT_CHECK_UPDATE:
                loadingText.setText(R.string.script_checking);

                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case SCRIPT_UPDATE_START:
                try {
                    // A missing key reads as 0, so a missing total makes the division below throw
                    // ArithmeticException. That exception, or one from absent extras, is caught,
                    // and the view keeps its reset look.
                    int total = scriptEvent.getExtras().getInt("total");
                    int current = scriptEvent.getExtras().getInt("current");

                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // Integer percentage truncated toward zero: current 37 of total 120 gives 3700
                    // / 120 = 30, shown as "30%". current * 100 exceeds the int range once current
                    // passes about 21 million.
                    progressText.setText(current * 100 / total + "%");
                    // isUpdate chooses between the updating text and the first-download text; a
                    // missing key reads as false.
                    if (scriptEvent.getExtras().getBoolean("isUpdate")) {
                        loadingText.setText(R.string.script_updating);
                    } else {
                        loadingText.setText(R.string.script_downloading);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;
            case SCRIPT_UPDATE_SUCCESS:
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.script_loading_verify);
                // Drops any callbacks and messages still queued on this view's handler.
                handler.removeCallbacksAndMessages(null);
                break;
        }

        // Pushes the possibly changed layoutParams and contents to the window; a failure is
        // printed and ignored.
        try {
            TaskManager.getInstance().getScreen().updateView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void initLayoutParams() {
        super.initLayoutParams();
        // Not focusable and not touchable: the overlay never takes keyboard focus, and touches go
        // to windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning false without calling super means neither this view nor its children handle
        // any key, including Back.
        return false;
    }

    @Override
    public void onShow() {
        // Must pair with onDismiss; registering the same object twice without unregistering makes
        // EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDismiss() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Field initializers run before the constructor body, so this handler exists before initView
     * runs. The no-argument Handler binds to the looper of the constructing thread.
     */
    private Handler handler = new Handler();

}
