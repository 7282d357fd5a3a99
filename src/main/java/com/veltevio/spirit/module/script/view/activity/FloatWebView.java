/*
 * Shows a web page in a floating window, through BaseFloatView. Its FloatViewConfig.WebViewConfig
 * gives the URL as content and a title for the title bar. The constructor binds views, loads the
 * page and calls onShow, which sizes the content view to the screen. It listens to its
 * CommonWebView for page titles and close requests. The back arrow, the close icon, a close
 * request and a back press with no web history left each dismiss the top float view through
 * TaskManager. onDestroy tears down the web view, the binding and the config's destroy listener.
 */
package com.veltevio.spirit.module.script.view.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.veltevio.basic_lib.floatview.BaseFloatView;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.basic_lib.floatview.core.TaskManager;
import com.veltevio.spirit.R;
import com.veltevio.spirit.widget.TitleBar;
import com.veltevio.spirit.widget.statusview.CommonWebView;
import com.xxlib.utils.ScreenUtils;
import com.xxlib.utils.LogUtils.Logger;

public class FloatWebView extends BaseFloatView implements CommonWebView.WebEventListener {

    @BindView(R.id.title_bar)
    protected TitleBar mTitleBar;
    @BindView(R.id.view_web)
    protected CommonWebView mCommonWebView;

    protected String title;

    Unbinder unbinder;

    public FloatWebView(Context context, FloatViewConfig.WebViewConfig config) {
        super(context, config);
        setContentView(R.layout.activity_float_webview);
        // Views exist only after setContentView, so binding comes second, and the web view calls
        // below need the bound fields.
        unbinder = ButterKnife.bind(this, floatViewBase);
        mCommonWebView.setUrl(config.content);
        title = config.title;
        initTitleBar();
        mCommonWebView.setWebEventListener(this);
        mCommonWebView.refreshPage();
        // Called here so the window is sized as soon as it is built.
        onShow();
    }

    @Override
    public void onHide() {
    }

    protected void initTitleBar() {
        // Looks the title bar up again although binding already set it; the config title is
        // applied only when not empty.
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(title);
        }
        mTitleBar.setLeftImage(R.drawable.common_icon_title_bar_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskManager.getInstance().getScreen().dismissTop();
            }
        });
        mTitleBar.setRightImage(R.drawable.title_bar_icon_close, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskManager.getInstance().getScreen().dismissTop();
            }
        });
        // The second right icon reloads the current page instead of closing.
        mTitleBar.setRightImageTwo(R.drawable.title_bar_icon_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonWebView.refreshPage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!mCommonWebView.tryGoBack()) {
            TaskManager.getInstance().getScreen().dismissTop();
        }
    }

    @Override
    protected void onOutsideClick() {
        // Outside taps are ignored unless the config allows them; then event 120001 is sent to the
        // screen instead of dismissing.
        if (((FloatViewConfig.WebViewConfig) config).outsideClickable) {
            TaskManager.getInstance().getScreen().sendEvent(120001);
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        //适配屏幕
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Landscape: width equals the screen height, and height is the screen height minus 40dp.
        // Portrait: width is the screen width minus 40dp, and height is the screen height minus
        // 84dp. A 1080x1920 portrait screen at 3 px per dp gives 960x1668.
        if (ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight()) {
            params.width = ScreenUtils.getScreenHeight();
            params.height = (int) (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxFloat(getContext(), 40));
        } else {
            params.width = (int) (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPxFloat(getContext(), 40));
            params.height = (int) (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPxFloat(getContext(), 84));
        }
        contentView.setLayoutParams(params);
        contentView.requestLayout();
    }

    @Override
    public void onDestroy() {
        // An exception here is logged, not thrown; any step after the failing one, such as the
        // destroy listener, is skipped.
        try {
            mCommonWebView.onDestroy();
            unbinder.unbind();
            if (((FloatViewConfig.WebViewConfig) config).getDestroyListener() != null)
                ((FloatViewConfig.WebViewConfig) config).getDestroyListener().onDestroy();
        } catch (Exception error) {
            Logger.logException("FloatWebView", error);
        }
    }

    @Override
    public void onRequestScreenRotate(int rotation) {

    }

    @Override
    public void onSetTitle(String title) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title.trim())) {
            title = title.trim();
            if (title.length() == 1 && title.charAt(0) == '\u200e') {
                Logger.log("FloatWebView", "not expandMenu empty title");
                return;
            }
            mTitleBar.setTitle(title.trim());
        }
    }

    @Override
    public void onClose() {
        TaskManager.getInstance().getScreen().dismissTop();
    }
}
