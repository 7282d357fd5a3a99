/*
 * Handles JavaScript bridge commands from a web page by overriding the per-command callbacks of
 * BaseWebViewJSManager and declaring the command names it supports. Replies go back to the page
 * through callJSCallback or callJSCallback_forSDK, keyed by the callback id the page supplies.
 * Title changes are passed to the WebViewNotifier given to the constructor. The confirm dialog is
 * shown through ActionReporter on whatever activity ActionReporter currently references. JSON
 * parsing failures are logged or printed and otherwise swallowed, so a malformed request produces
 * no reply to the page.
 */
package com.veltevio.spirit.module.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.veltevio.base.webview.BaseWebViewJSManager;
import com.veltevio.basic_lib.floating.manager.ActionReporter;
import com.veltevio.basic_lib.floatview.core.FloatViewConfig;
import com.veltevio.router.Router;
import com.veltevio.spirit.R;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.AppUtils;
import com.xxlib.utils.LogUtils.Logger;
import com.xxlib.utils.ToastUtil;
import com.xxlib.widget.webview.WebViewNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewJsHandler extends BaseWebViewJSManager {

    /**
     * May be null; jsCallback_setViewTitleFromWebview checks it before forwarding a title.
     */
    private WebViewNotifier titleListener;
    private String          pageUrl;

    /**
     * 因为 setViewTitleFromWebview 需要回调给界面注册者
     */
    public WebViewJsHandler(WebViewNotifier titleListener, String pageUrl){
        this.titleListener  = titleListener;
        this.pageUrl        = pageUrl;
    }

    /**
     * Returns a fresh array on each call holding the command names this handler declares to the
     * base class.
     */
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
        // Uses AppUtils.getCurrentActivity() as the navigation context because this callback
        // receives no activity or web view.
        Router.build("root_tool_list").navigate(AppUtils.getCurrentActivity());
    }

    @Override
    protected void jsCallback_showConfirm(String jsonParams, final String callbackId, final WebView webview) {

        // Both "title" and "content" are required. If either is missing, getString throws, the
        // catch below logs it, and the page never receives a reply for callbackId.
        try {

            JSONObject jsonObject = new JSONObject(jsonParams);
            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");

            Activity curActivity = null;

            // The activity comes from ActionReporter's reference, which may be unset or already
            // cleared, so both levels are checked before dereferencing.
            if(ActionReporter.getInstance().getActivityRef() != null && ActionReporter.getInstance().getActivityRef().get() != null){
                curActivity = ActionReporter.getInstance().getActivityRef().get();
            }

            // With no live activity the dialog is skipped and no callback is sent to the page.
            if(curActivity == null){
                return;
            }

            FloatViewConfig.DialogConfig config = new FloatViewConfig.DialogConfig();
            config.title = title;
            // Touching outside the dialog does not dismiss it, so the page always gets an answer
            // from one of the two buttons.
            config.dismissOnTouchOutside = false;
            config.positiveText = curActivity.getString(R.string.common_ok);
            config.negativeText = curActivity.getString(R.string.common_cancel);
            config.content = content;
            // A final copy is needed because curActivity is reassigned above and cannot be
            // captured by the anonymous listeners.
            final Activity finalActivity = curActivity;
            config.positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page receives "0" when the positive button is pressed and "1" for the
                    // negative one.
                    callJSCallback_forSDK(finalActivity,callbackId, "0" , true, webview);
                }
            };
            config.negativeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callJSCallback_forSDK(finalActivity,callbackId, "1" , true, webview);
                }
            };
            ActionReporter.getInstance().show(100001, config);
        }
        catch (Exception e) {
            Logger.logException("WebViewJSManager", e);
        }

    }

    @Override
    protected void jsCallback_showToastFromWebview(String toastInfo) {
        // Null or empty text is ignored, so no blank toast is shown.
        if(!TextUtils.isEmpty(toastInfo)){
            ToastUtil.show(toastInfo);
        }
    }

    @Override
    protected void jsCallback_setViewTitleFromWebview(String viewTitle) {
        // Logs the time of each title request to help trace when the page sets its title.
        Logger.debug("WebViewJSManager_SimpleWebViewActivity", "setViewTitleFromWebview  " + System.currentTimeMillis());
        if(titleListener != null){
            titleListener.notifyWebViewSetTitle(viewTitle);
        }
    }

    @Override
    protected void jsCallback_openNewWebview(String newViewUrl) {
    }

    @Override
    protected void jsCallback_authorize(WebView webview, String callbackId, String params) {
        // Replies to the page with the value produced by the base class's getEncryptParam().
        callJSCallback(webview, callbackId, getEncryptParam());
    }

    @Override
    protected void jsCallback_logout(String jsonParams, String callbackId, WebView webview) {
        // The local login state is cleared first, and then the page's own jsonParams are echoed
        // back as the reply.
        UserManager.clearLoginState();
        callJSCallback(webview, callbackId, jsonParams);
    }

    @Override
    protected void jsCallback_jumpToTaskList(String jsonParams) {

        try {

            // "taskType" must be present as an integer. Otherwise a JSONException is thrown and
            // caught below.
            JSONObject jsonObject = new JSONObject(jsonParams);
            int taskType = jsonObject.getInt("taskType");

            Logger.debug("WebViewJSManager", "jsCallback_jumpToTaskList--taskType:" + taskType);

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

            // All four keys are required. A missing key throws and is caught below before anything
            // is logged.
            JSONObject jsonObject = new JSONObject(params);
            String shareIconUrl = jsonObject.getString("shareIcon");
            String shareTitle = jsonObject.getString("shareTitle");
            String shareContent = jsonObject.getString("shareContent");
            String shareUrl = jsonObject.getString("shareUrl");

            Logger.debug("WebViewJSManager", "ShareIconUrl:" + shareIconUrl);
            Logger.debug("WebViewJSManager", "shareTitle:"   + shareTitle);
            Logger.debug("WebViewJSManager", "shareContent:" + shareContent);
            Logger.debug("WebViewJSManager", "shareUrl:"     + shareUrl);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
