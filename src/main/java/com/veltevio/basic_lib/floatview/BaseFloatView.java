package com.veltevio.basic_lib.floatview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.veltevio.basic_lib.floatview.core.FloatView;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.core.FloatViewManager;

/**
 * @desc 悬浮框试图基类
 */
public abstract class BaseFloatView extends RelativeLayout implements FloatView {

    protected WindowManager.LayoutParams layoutParams;
    protected ViewGroup floatViewBase;
    protected View contentView;
    protected int floatViewTag;
    protected Context context;
    protected FloatViewConfig.FloatOptions config;

    // 浮层管理类
    protected FloatViewManager floatViewManager;

    // 是否允许点击窗口外部取消
    protected boolean dismissOnTouchOutside = true;
    // 是否支持沉浸式
    protected boolean translucentStatusBar = true;

    /**
     * Without options, config stays null, so dismissOnTouchOutside keeps its default of true and
     * isCancelable() returns true.
     */
    public BaseFloatView(Context context) {
        super(context);

        this.context = context;
        initBase();
        initLayoutParams();

        // Set after initLayoutParams and by the same KITKAT test that adds the translucent flags,
        // so isTranslucent() matches the flags actually set.
        translucentStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public BaseFloatView(Context context, FloatViewConfig.FloatOptions config) {
        super(context);

        this.context = context;
        this.config = config;

        // With null options, the defaults above stay in effect.
        if (this.config != null) {
            dismissOnTouchOutside = this.config.dismissOnTouchOutside;
        }

        initBase();
        initLayoutParams();

        translucentStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onFocusChanged(boolean focus) {

    }

    @Override
    public void onDismiss() {

    }

    @Override
    public boolean isInterceptTouch() {
        return false;
    }

    protected void initBase() {
        floatViewBase = this;
    }

    /**
     * Only ACTION_DOWN of BACK is consumed and routed to onBackPressed; the matching ACTION_UP
     * still goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handle the back key press
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * * 点击返回键事件处理
     */
    protected void onBackPressed() {
    }

    @Override
    public void initLayoutParams() {
        // Each call builds a new params object and replaces the previous one.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // These translucent flags are applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.format = PixelFormat.RGBA_8888;

        // The window fills the screen, so taps outside contentView land on this view and reach
        // onOutsideClick.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected void setContentView(int contentViewId) {
        // Inflated against this parent so the root's layout attributes apply, but not attached
        // here; setContentView(View) adds it.
        setContentView(LayoutInflater.from(context).inflate(contentViewId, this, false));
    }

    protected void setContentView(View view) {
        this.contentView = view;
        // Each call adds another child; contentView refers only to the last one.
        this.addView(contentView);

        // This empty listener consumes clicks on the content so they do not count as outside
        // clicks.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 阻止点击穿透
            }
        });
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onOutsideClick();
            }
        });
    }

    /**
     * 点击了窗口外部
     */
    protected void onOutsideClick() {
    }

    @Override
    public Resources getResources() {
        return context.getResources();
    }

    @Override
    public WindowManager.LayoutParams getWinLayoutParams() {
        return layoutParams;
    }

    @Override
    public boolean isTranslucent() {
        return translucentStatusBar;
    }

    @Override
    public ViewGroup getFloatViewBase() {
        return this;
    }

    @Override
    public int getFloatViewTag() {
        return floatViewTag;
    }

    @Override
    public void setFloatViewTag(int tag) {
        this.floatViewTag = tag;
    }

    @Override
    public boolean isCancelable() {
        // Without options the view is cancelable.
        return config == null || config.cancelable;
    }

    /**
     * Does nothing until setOwnedFloatViewManager has supplied a manager.
     */
    protected void removeFromManager() {
        if (floatViewManager != null) {
            floatViewManager.removeFloatView(this);
        }
    }

    @Override
    public void setOwnedFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

}
