package com.veltevio.spirit.module.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.veltevio.base.webview.BaseWebViewJSManager;
import com.veltevio.basic_lib.floatview.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.manager.FloatViewConfig;
import com.veltevio.router.Router;
import com.veltevio.spirit.R;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.ToastUtils;
import com.xxlib.utils.log.Logger;
import com.xxlib.widget.webview.WebViewNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJsHandler extends BaseWebViewJSManager {

    private WebViewNotifier titleListener;
    private String          pageUrl;

    /**
     * 因为 setViewTitleFromWebview 需要回调给界面注册者
     */
    public WebViewJsHandler(WebViewNotifier titleListener, String pageUrl){
        this.titleListener  = titleListener;
        this.pageUrl        = pageUrl;
    }

    @Override
    protected String[] getSupportCmds() {
        return new String[] {
                "query",
                "jumpToGiftList",
                "jumpToLogin",
                "jumpToVipWelfare",
                "showToast",
                "getAuthentication",
                "copyToClipboard",
                "setWebViewTitle",
                "openWebView",
                "showConfirm",
                "authorize",
                "logout",
                "openRootToolList",
                "jumpToTaskList",
                "onPayFinish",
                "onNotifyScriptState"
        };
    }

    @Override
    protected void jsCallback_openRootToolList() {
        Router.build("root_tool_list").navigate(AppUtils.getCurrentActivity());
    }

    @Override
    protected void jsCallback_showConfirm(String jsonParams, final String callbackId, final WebView webview) {

        try {

            JSONObject jsonObject = new JSONObject(jsonParams);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");

            Activity curActivity = null;

            if(ActionReporter.getInstance().getTopActivityRef() != null && ActionReporter.getInstance().getTopActivityRef().get() != null){
                curActivity = (Activity) ActionReporter.getInstance().getTopActivityRef().get();
            }

            if(curActivity == null){
                return;
            }

            FloatViewConfig.DialogConfig config = new FloatViewConfig.DialogConfig();
            config.title = title;
            config.touchOutsideCancel = false;
            config.positiveText = curActivity.getString(R.string.common_ok);
            config.negativeText = curActivity.getString(R.string.common_cancel);
            config.content = content;
            final Activity finalActivity = curActivity;
            config.positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callJSCallback_forSDK(finalActivity,callbackId, "0" , true, webview);
                }
            };
            config.negativeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callJSCallback_forSDK(finalActivity,callbackId, "1" , true, webview);
                }
            };
            ActionReporter.getInstance().showFloatView(100001, config);

            ActionReporter.getInstance().getTopActivityRef().get();
        }
        catch (Exception e) {
            Logger.e("WebViewJSManager", e);
        }

    }

    @Override
    protected void jsCallback_showToastFromWebview(String toastInfo) {
        if(!TextUtils.isEmpty(toastInfo)){
            ToastUtils.show(toastInfo);
        }
    }

    @Override
    protected void jsCallback_setViewTitleFromWebview(String viewTitle) {
        Logger.d("WebViewJSManager_SimpleWebViewActivity", "setViewTitleFromWebview  " + System.currentTimeMillis());
        if(titleListener != null){
            titleListener.notifyWebViewSetTitle(viewTitle);
        }
    }

    @Override
    protected void jsCallback_openNewWebview(String newViewUrl) {
    }

    @Override
    protected void jsCallback_authorize(WebView webview, String callbackId, String params) {
        callJSCallback(webview, callbackId, getEncryptParam());
    }

    @Override
    protected void jsCallback_logout(String jsonParams, String callbackId, WebView webview) {
        UserManager.logout();
        callJSCallback(webview, callbackId, jsonParams);
    }

    @Override
    protected void jsCallback_jumpToTaskList(String jsonParams) {

        try {

            JSONObject jsonObject = new JSONObject(jsonParams);
            int taskType = jsonObject.getInt("taskType");

            Logger.d("WebViewJSManager", "jsCallback_jumpToTaskList--taskType:" + taskType);

            switch (taskType) {
                default:
                    break;
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void jsCallback_share(String params, final String callbackId, WebView webview) {
        //iconUrl title desc url
        try {

            JSONObject jsonObject = new JSONObject(params);
            String ShareIconUrl = jsonObject.getString("shareIcon");
            String shareTitle = jsonObject.getString("shareTitle");
            String shareContent = jsonObject.getString("shareContent");
            String shareUrl = jsonObject.getString("shareUrl");

            Logger.d("WebViewJSManager", "ShareIconUrl:" + ShareIconUrl);
            Logger.d("WebViewJSManager", "shareTitle:"   + shareTitle);
            Logger.d("WebViewJSManager", "shareContent:" + shareContent);
            Logger.d("WebViewJSManager", "shareUrl:"     + shareUrl);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
