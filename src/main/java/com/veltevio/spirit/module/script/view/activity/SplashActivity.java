/*
 * Shows the launch screen and decides when it gives way to MainActivity. onCreate starts a config
 * fetch and the script engine; only when the fetch calls refresh does the page pick an ad, bind
 * views, show the ad or the default view and post a delayed message that opens MainActivity. The
 * timer, the skip button and an ad tap all end in jumpToMain, which first removes that message. An
 * ad tap also opens the ad's link, directly, after a click report, or through a banner detail
 * request with a retry dialog; chooseSplashAd writes the state showSplashView reads.
 */
package com.veltevio.spirit.module.script.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.protocol.message.Protocol;
import com.veltevio.core.app.AppContext;
import com.veltevio.network.core.NetworkResponse;
import com.veltevio.network.core.ReportCallback;
import com.veltevio.spirit.R;
import com.veltevio.spirit.module.AppInitializer;
import com.veltevio.spirit.module.BaseLoadingActivity;
import com.veltevio.spirit.module.Refreshable;
import com.veltevio.spirit.module.common.ViewJumpManager;
import com.veltevio.spirit.module.script.ScriptListener;
import com.veltevio.spirit.module.script.manager.ScriptConfig;
import com.veltevio.spirit.module.script.presenter.ScriptPresenter;
import com.veltevio.spirit.splash.SplashAdManager;
import com.veltevio.spirit.util.BannerClickHelper;
import com.veltevio.spirit.util.request.AdDetailRequester;
import com.veltevio.spirit.widget.CommonImageView;
import com.veltevio.spirit.widget.dialog.DialogBuilder;
import com.veltevio.spirit.widget.dialog.DialogUtils;
import com.veltevio.user.model.UserManager;
import com.xxlib.report.click.Request;
import com.xxlib.report.click.RequestCallback;
import com.xxlib.report.click.RequestSender;
import com.xxlib.report.click.ResultCode;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.prefs.PreferenceHelper;

/**
 * 启动页
 */

public class SplashActivity extends BaseLoadingActivity implements View.OnClickListener, ScriptListener.Tag {

    /**
     * The ad chosen by chooseSplashAd. It stays null when no ad is ready, and then hasAd is
     * false and splashAd must not be read.
     */
    private SplashAdManager.SplashAd splashAd;

    /**
     * 开屏图是真正的启动页面
     */
    private CommonImageView splashImage;

    /**
     * 跳过按钮
     */
    private View adView, skipButton;

    private View topLayout;

    private boolean hasAd = false;

    /**
     * Milliseconds before the timer opens MainActivity; chooseSplashAd overwrites it only when an
     * ad exists, so without an ad it stays at 3000.
     */
    private long splashDelay = 3000L;// 默认3秒

    /**
     * Static copy of splashDelay, set by chooseSplashAd and reset to 0 in finish, so it is nonzero
     * only from ad choice until this page finishes.
     */
    public static long splashTimeout;

    private ScriptListener.Callback presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        presenter = new ScriptPresenter(this);
        presenter.onFinish();
        PreferenceHelper.putBoolean("IS_SPIRIT_FORBIDDEN", false);
        // 从服务器拉去配置
        Logger.log("SplashActivity", "beginRequest");
        // Views are bound and the exit timer posted only inside refresh, so until it runs the page
        // shows just its layout and no timer is pending.
        ScriptConfig.getInstance().fetchConfig(AppUtils.getContext(), new Refreshable() {
            @Override
            public void refresh() {
                Logger.log("SplashActivity", "onRequestFinish");
                chooseSplashAd();
                bindViews();
                showSplashView();
            }
        });
        // The script engine starts at once, without waiting for the config fetch.
        AppInitializer.startScriptEngine();
    }

    /**
     * Runs first inside refresh, so hasAd, splashAd and splashDelay are set before showSplashView
     * reads them.
     */
    private void chooseSplashAd() {
        // 拉去开屏图
        splashAd = SplashAdManager.getNextAd();
        Logger.log("SplashActivity", "mSplashAd is " + splashAd);

        if (splashAd == null) {
            hasAd = false;
        } else {
            hasAd = true;
            // Duration is read as seconds with a floor of three: 5 gives 5 * 1000L = 5000 ms,
            // while 1 is raised to 3, giving 3000 ms.
            splashDelay = (splashAd.adInfo.getDuration() >= 3 ? splashAd.adInfo.getDuration() : 3) * 1000L;
        }

        // Copied in both branches, so with no ad the static value is the default 3000.
        splashTimeout = splashDelay;
    }

    /**
     * Bound only after the config arrives, although setContentView already ran in onCreate; until
     * then these fields are null.
     */
    private void bindViews() {
        adView = findViewById(R.id.splash_ad_view);
        skipButton = findViewById(R.id.gp_game_splash_btn_skip);
        splashImage = (CommonImageView) findViewById(R.id.gp_game_splash_iv_splash);
        topLayout = findViewById(R.id.gp_game_splash_rl_top);
    }

    /**
     * Relies on bindViews and chooseSplashAd having run. The message posted at the end starts
     * MainActivity when the delay expires, unless a click removes it first.
     */
    private void showSplashView() {
        if (skipButton != null) {
            skipButton.setOnClickListener(this);
        }

        // 尝试加载开屏图
        if (hasAd) {
            Logger.log("SplashActivity", "show ad view ");
            adView.setVisibility(View.VISIBLE);
            splashImage.setImage(splashAd.localPath);
            // A skip flag of 0 hides the button; any other value shows it.
            if (splashAd.adInfo.getShowSkipButton() == 0) {
                skipButton.setVisibility(View.GONE);
            } else {
                skipButton.setVisibility(View.VISIBLE);
            }
            splashImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Logger.log("SplashActivity", "on click AD Image");
                    if (handler != null) {
                        handler.removeMessages(MSG_NEED_FINISH_SPLASH);
                    }
                    // MainActivity is opened, and this page finished, before the ad link is
                    // handled, so the link or detail screen opens after main has been started.
                    jumpToMain();
                    // Control value 2 sends a click report first and opens the link only when the
                    // reported code is not CODE_HANDLED; any other value opens the link at once.
                    if (splashAd.adInfo.getAdClickControl() == 2) {
                        Request request = new Request();
                        // The report carries type 1, the app id, the banner id, the user name and
                        // the uin, the uin both as a number and as text.
                        new RequestSender().send(request.setType(1).setAppId(AppContext.getInstance().getAppInfo().getAppId())
                                        .setBannerId(splashAd.adInfo.getBannerId()).setUserName(UserManager.getUserInfo().getUserName())
                                        .setUin(UserManager.getUserInfo().getUin()).setUinText("" + UserManager.getUserInfo().getUin()),
                                new RequestCallback() {
                                    @Override
                                    public void onResult(ResultCode code) {
                                        if(code.getCode() != ResultCode.CODE_HANDLED) {
                                            openAdLink();
                                        }
                                    }
                                });
                    } else {
                        Logger.log("SplashActivity", "getAdClickControl() \u4e0d\u662f2");
                        openAdLink();
                    }
                }
            });
        } else {
            Logger.log("SplashActivity", "show default view");
            adView.setVisibility(View.GONE);
        }
        // Posted in both branches: after splashDelay ms the handler calls jumpToMain, unless a
        // skip or ad tap removed the message first.
        handler.sendEmptyMessageDelayed(MSG_NEED_FINISH_SPLASH, splashDelay);
    }

    /**
     * With a banner id of 12 and no URL it loads banner details; with any URL, or with a negative
     * banner id, it opens a simple web view titled by the ad title, or by a fixed fallback when
     * the title is empty.
     */
    private void openAdLink() {
        if (splashAd.adInfo.getBannerId() >= 0 && TextUtils.isEmpty(
                splashAd.adInfo.getUrl())) {
            Logger.log("SplashActivity", "url \u4e3a\u7a7a\uff0cBannerID is" + (splashAd.adInfo.getBannerId()));
            loadAdDetail();
        } else {
            Logger.log("SplashActivity", "url is " + splashAd.adInfo.getUrl());
            ViewJumpManager.startSimpleWebView(this, TextUtils.isEmpty(splashAd.adInfo.getTitle()) ?
                    "\u63a8\u5e7f" : splashAd.adInfo.getTitle(), splashAd.adInfo.getUrl());
        }
    }

    /**
     * Removing the message keeps the timer from starting MainActivity again after a tap already
     * did; overridePendingTransition follows finish so the fade applies to this transition.
     */
    private void jumpToMain() {
        handler.removeMessages(MSG_NEED_FINISH_SPLASH);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        Logger.log("SplashActivity", "jump to mainActivity");
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private static final int MSG_NEED_FINISH_SPLASH = 1; // 关闭启动页的消息

    // 自定义Handler处理启动页事件
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_NEED_FINISH_SPLASH) {
                Logger.log("SplashActivity", "HANDLER_FINISH_SPLASH");
                // 进入主界面
                jumpToMain();
            }
        }
    };

    private void loadAdDetail() {
        // Posted through the handler so the loading dialog is shown on the main thread whatever
        // thread calls this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
                AdDetailRequester.request(splashAd.adInfo.getBannerId(), new ReportCallback() {
                    @Override
                    public void onSuccess(NetworkResponse result) {
                        dismissLoadingDialog();
                        final Protocol.BannerDetailResponse detail = (Protocol.BannerDetailResponse) result.data;
                        // Result 0 with a banner hands it to BannerClickHelper; any other result
                        // only leaves the loading dialog dismissed.
                        if (detail.getResult() == 0 && detail.getBanner() != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BannerClickHelper.onBannerClick(SplashActivity.this, detail.getBanner());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(NetworkResponse result) {
                        dismissLoadingDialog();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showRequestErrorDialog();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, int total) {

                    }
                });
            }
        });
    }

    private void showRequestErrorDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(getResources().getString(R.string.tips),
                        getResources().getString(R.string.connect_request_failed),
                        getResources().getString(R.string.connect_request_retry),
                        getResources().getString(R.string.cancel), new DialogBuilder.ButtonCallback() {
                            // Retry reruns the whole detail request; cancel gives up, leaving the
                            // main screen that the ad tap opened. Either closes the dialog's own
                            // screen.
                            @Override
                            public void onPositive(Dialog dialog, Context context) {
                                dialog.dismiss();
                                ((Activity) context).finish();
                                // Retrying shows a new loading dialog and repeats the request;
                                // another failure brings this dialog back, so retries go on as
                                // long as the user chooses retry.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadAdDetail();
                                    }
                                });
                            }

                            @Override
                            public void onNegative(Dialog dialog, Context context) {
                                dialog.dismiss();
                                ((Activity) context).finish();
                            }
                        });
            }
        });
    }

    private void showConfirmDialog(String title, String txt, String confirmTxt, String cancelText,
                                   DialogBuilder.ButtonCallback callback) {
        // An empty title hides the title row, and an empty cancel text gives a single-button
        // dialog. The ad tap has already finished this page, so the dialog gets its own screen.
        DialogBuilder builder = new DialogBuilder();
        if (TextUtils.isEmpty(title)) {
            builder.setShowTitle(false);
        } else {
            builder.setShowTitle(true);
            builder.setTitle(title);
        }
        if (TextUtils.isEmpty(cancelText)) {
            builder.setHideNegative(true);
        } else {
            builder.setHideNegative(false);
            builder.setNegativeText(cancelText);
        }
        builder.setPositiveText(confirmTxt);
        builder.setContent(txt);
        builder.setCallback(callback);
        DialogUtils.showGpDialog(builder);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish; jumpToMain also goes through here, so each exit to
        // MainActivity resets the value.
        splashTimeout = 0L;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gp_game_splash_btn_skip) {
            Logger.log("SplashActivity", "on Click btn skip");
            handler.removeMessages(MSG_NEED_FINISH_SPLASH);
            jumpToMain();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, back included, is consumed without reaching the superclass, so keys
        // cannot leave or act on this page.
        return true;
    }
}
