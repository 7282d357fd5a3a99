/*
 * Covers a content area with one of five views: a spinner while loading, an icon and message for
 * no network, no data or a failed request, or nothing when hidden. Each show method and hide posts
 * a runnable to a handler on the context's main looper, so callers may use them from any thread,
 * and the posted changes run in call order. Each runnable first records the new value in state and
 * sends STATE_CHANGE to the listener. It then swaps visibility between the message block and the
 * spinner, and shows or hides the whole layout. A tap on the message block passes the current
 * state to the same listener, so the caller can react, for example by retrying.
 */
package com.veltevio.spirit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.spirit.R;
import com.xxlib.utils.LogUtils;

public class StateLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Holds one of the five CLICK_ values. It starts as CLICK_NONE and is written only inside
     * posted runnables, so it changes on the main thread, after the show call that requested it
     * has returned.
     */
    private State state = State.CLICK_NONE;

    /**
     * Receives STATE_CHANGE on every transition and the current state on each tap. It may be null,
     * and every use checks for that.
     */
    private StateListener stateListener;

    /**
     * Drawable resource id for the no-data icon; 0 makes showNoData use the default drawable.
     */
    private int noDataIconRes;

    /**
     * String resource id for the no-data message; 0 makes showNoData use the default string. It is
     * set by setNoDataWording.
     */
    private int noDataWording;

    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView messageView;
    private CircularProgressView loadingView;
    /**
     * Runs every visibility change on the main looper, so show calls made on background threads
     * never touch views directly.
     */
    private Handler mainHandler;

    /**
     * initView must run before applyAttributes, because the attributes are written into iconView
     * and messageView, which initView looks up.
     */
    public StateLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initView(context);
        applyAttributes(context, attrs);
    }

    public StateLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView(context);
        applyAttributes(context, attrs);
    }

    /**
     * Built from code with no attribute set, so the icon and text keep whatever the inflated
     * layout gives them.
     */
    public StateLayout(Context context) {

        super(context);
        initView(context);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StateLayout);
        // The text and the icon are read as resource ids; 0 means the attribute was not set.
        int defStringResId = array.getResourceId(R.styleable.StateLayout_stateMessage, 0);
        if (defStringResId != 0) {
            messageView.setText(defStringResId);
        }

        int defDrawableResId = array.getResourceId(R.styleable.StateLayout_stateMessageIcon, 0);
        if (defDrawableResId != 0) {
            iconView.setImageResource(defDrawableResId);
        }

        array.recycle();
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's views as children of this
        // FrameLayout, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.widget_state_layout, this);

        contentLayout = (LinearLayout) findViewById(R.id.widget_state_layout);
        iconView = (ImageView) findViewById(R.id.widget_state_layout_icon);
        messageView = (TextView) findViewById(R.id.widget_state_layout_text);
        loadingView = (CircularProgressView) findViewById(R.id.widget_state_layout_loading);

        if (contentLayout != null) {
            // Only the message block is clickable here; the spinner sits outside it and gets no
            // click handling.
            contentLayout.setOnClickListener(this);
        }

        mainHandler = new Handler(context.getMainLooper());

        // hide posts rather than runs, so the layout stays visible until the main loop reaches the
        // runnable. If a listener is set before then, it also receives this first STATE_CHANGE.
        hide();
    }

    public void showLoading() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener gets STATE_CHANGE, not the new state, so it must call getState to
                // learn which view is now shown.
                state = State.CLICK_LOADING;
                if (stateListener != null) {
                    stateListener.onStateChanged(State.STATE_CHANGE);
                }

                // 根据状态显示/隐藏界面元素
                if (contentLayout != null) {
                    // While loading, the message block is GONE, so taps cannot reach onClick in
                    // this state.
                    contentLayout.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                setVisibility(View.VISIBLE);
            }
        });
    }

    public void showNoNet() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                state = State.CLICK_NO_NET;
                if (stateListener != null) {
                    stateListener.onStateChanged(State.STATE_CHANGE);
                }

                // 根据状态显示/隐藏界面元素
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    // Both icon and text are set on every call, replacing any values from XML
                    // attributes or from an earlier show call.
                    iconView.setImageResource(R.drawable.common_icon_no_net);
                }
                if (messageView != null) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(R.string.state_no_net);
                }
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                setVisibility(View.VISIBLE);
            }
        });
    }

    public void showNoData() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                state = State.CLICK_NO_DATA;
                if (stateListener != null) {
                    stateListener.onStateChanged(State.STATE_CHANGE);
                }

                // 根据状态显示/隐藏界面元素
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    // For example, with noDataIconRes still 0 the common no-data drawable is
                    // shown; any non-zero id is used as given.
                    if (noDataIconRes != 0) {
                        iconView.setImageResource(noDataIconRes);
                    } else {
                        iconView.setImageResource(R.drawable.common_icon_no_data);
                    }
                }
                if (messageView != null) {
                    messageView.setVisibility(View.VISIBLE);
                    // The wording set through setNoDataWording is read when this runnable runs,
                    // not when showNoData was called.
                    if (noDataWording != 0) {
                        messageView.setText(noDataWording);
                    } else {
                        messageView.setText(R.string.state_no_data);
                    }
                }
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the given string with the default no-data icon and ignores noDataWording. wordingRes
     * must be a valid string id, because TextView.setText(int) throws Resources.NotFoundException
     * for an unknown one.
     */
    public void showNoDataText(final int wordingRes) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                state = State.CLICK_NO_DATA;
                if (stateListener != null) {
                    stateListener.onStateChanged(State.STATE_CHANGE);
                }

                // 根据状态显示/隐藏界面元素
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.common_icon_no_data);
                }
                if (messageView != null) {
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText(wordingRes);
                }
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                setVisibility(View.VISIBLE);
            }
        });
    }

    public void showRequestFailed() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                state = State.CLICK_REQUEST_FAILED;
                if (stateListener != null) {
                    stateListener.onStateChanged(State.STATE_CHANGE);
                }

                // Request failure reuses the no-network icon and text. Their visibility is not
                // changed here, so they keep whatever visibility an earlier call gave them.
                if (iconView != null) {
                    iconView.setImageResource(R.drawable.common_icon_no_net);
                }
                if (messageView != null) {
                    messageView.setText(R.string.state_no_net);
                }
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                setVisibility(View.VISIBLE);
            }
        });
    }

    public void hide() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Resets to CLICK_NONE and makes the spinner visible inside the layout. The final
                // GONE then removes the whole layout from view and from layout space.
                state = State.CLICK_NONE;
                if (stateListener != null) {
                    stateListener.onStateChanged(State.STATE_CHANGE);
                }

                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }

                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Takes effect on the next showNoData run; a no-data view already on screen keeps its text.
     */
    public void setNoDataWording(int noDataWording) {
        this.noDataWording = noDataWording;
    }

    public void setNoDataView(View view) {
        // Replaces every child of the message block with the given view, which removes the icon
        // and text views that were its children from the screen. Later show calls still make the
        // block visible, so the custom view is what appears.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    public StateLayout setStateListener(StateListener listener) {
        this.stateListener = listener;
        // Returns this so the call can be chained after construction.
        return StateLayout.this;
    }

    @Override
    public void onClick(View v) {

        LogUtils.Logger.log("StateLayout", "StateLayout@onClick--state" + state);
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    public State getState() {
        return state;
    }

    public interface StateListener {
        void onStateChanged(State state);
    }

    /**
     * STATE_CHANGE is never stored in state; it is only sent to the listener to mark a transition.
     * The other five values are the ones state can hold.
     */
    public enum State {
        CLICK_LOADING,
        CLICK_NONE,
        CLICK_NO_NET,
        CLICK_REQUEST_FAILED,
        CLICK_NO_DATA,
        STATE_CHANGE
    }
}
