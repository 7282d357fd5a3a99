/*
 * forJsCallback keeps the WebView and exposes a Bridge object to its pages as spiritJs. Each
 * invoke is posted to the main thread, dropped unless getSupportCmds lists it, then dispatch
 * parses the parameters and routes the command to a hook. The hooks do nothing by default, so
 * subclasses choose both the commands they allow and what each one does. Replies reach the page
 * through callJSCallback, which uses the stored WebView.
 */
package com.veltevio.base.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.veltevio.router.Router;
import com.veltevio.user.model.UserManager;
import com.xxlib.utils.ClipboardUtils;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The page bridge "spiritJs": a page calls invoke(cmd, paramsJson, callbackId); a supported
 * command runs its hook on the main thread, and an answer goes back through
 * window.spiritJsCallback(callbackId, data).
 */
public abstract class BaseWebViewJSManager {

    /**
     * One main-thread handler shared by every instance.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Set by forJsCallback in the same call that adds the bridge, so dispatch always has a WebView
     * to reply to.
     */
    private WebView webView;

    public void forJsCallback(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(new Bridge(), "spiritJs");
    }

    /**
     * Only closeWebView is allowed by default; a command missing here is dropped silently even
     * when dispatch has a case for it, and query answers from this same list.
     */
    protected String[] getSupportCmds() {
        return new String[]{"closeWebView"};
    }

    private class Bridge {
        /**
         * Methods marked JavascriptInterface run on a background thread of the WebView, so the
         * work is posted to the main thread where views can be touched.
         */
        @JavascriptInterface
        public void invoke(final String cmd, final String paramsJson, final String callbackId) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // The list is asked for on every call, so a subclass can change the allowed
                    // commands at run time.
                    if (Arrays.asList(getSupportCmds()).contains(cmd)) {
                        dispatch(cmd, paramsJson, callbackId);
                    }
                }
            });
        }
    }

    private void dispatch(String cmd, String params, String callbackId) {
        JSONObject json;
        try {
            // Missing or malformed parameters become an empty object, so optString returns an
            // empty string for every key.
            json = new JSONObject(params);
        } catch (Exception e) {
            json = new JSONObject();
        }
        switch (cmd) {
            case "closeWebView":
                jsCallback_closeWebView();
                break;
            case "showToast":
                jsCallback_showToastFromWebview(json.optString("content"));
                break;
            case "setWebViewTitle":
                jsCallback_setViewTitleFromWebview(json.optString("title"));
                break;
            case "openWebView":
                jsCallback_openNewWebview(json.optString("url"));
                break;
            case "showConfirm":
                // This hook, like several below, gets the raw parameter string and callbackId so
                // it can parse the data and reply by itself.
                jsCallback_showConfirm(params, callbackId, webView);
                break;
            case "authorize":
            // Both command names go to the same hook.
            case "getAuthentication":
                jsCallback_authorize(webView, callbackId, params);
                break;
            case "logout":
                jsCallback_logout(params, callbackId, webView);
                break;
            case "openRootToolList":
                jsCallback_openRootToolList();
                break;
            case "jumpToTaskList":
                jsCallback_jumpToTaskList(params);
                break;
            case "onPayFinish":
                jsCallback_onPayFinish(params);
                break;
            case "onNotifyScriptState":
                jsCallback_onNotifyScriptState(params);
                break;
            case "jumpToLogin":
                jsCallback_jumpToLoginByWebview(params, callbackId, webView);
                break;
            case "copyToClipboard":
                ClipboardUtils.copy(webView.getContext(), json.optString("content"), null, false);
                // The page gets "0" once the text is copied.
                callJSCallback(webView, callbackId, "0");
                break;
            case "query":
                // Tells the page whether a command is allowed: params {"cmd":"showToast"} answer
                // "1" only if getSupportCmds lists showToast, else "0".
                callJSCallback(webView, callbackId, Arrays.asList(getSupportCmds()).contains(json.optString("cmd")) ? "1" : "0");
                break;
            case "jumpToGiftList":
            case "jumpToVipWelfare":
                // Answers "1" and does nothing else.
                callJSCallback(webView, callbackId, "1");
                break;
        }
    }

    /**
     * Default hooks do nothing; subclasses override the ones they support.
     */
    protected void jsCallback_closeWebView() {
    }

    protected void jsCallback_showToastFromWebview(String toastInfo) {
    }

    protected void jsCallback_setViewTitleFromWebview(String viewTitle) {
    }

    protected void jsCallback_openNewWebview(String newViewUrl) {
    }

    protected void jsCallback_showConfirm(String jsonParams, String callbackId, WebView webview) {
    }

    protected void jsCallback_authorize(WebView webview, String callbackId, String params) {
    }

    protected void jsCallback_logout(String jsonParams, String callbackId, WebView webview) {
    }

    protected void jsCallback_openRootToolList() {
    }

    protected void jsCallback_jumpToTaskList(String jsonParams) {
    }

    protected void jsCallback_onPayFinish(String args) {
    }

    protected void jsCallback_onNotifyScriptState(String args) {
    }

    protected void jsCallback_share(String params, String callbackId, WebView webview) {
    }

    protected void jsCallback_jumpToLoginByWebview(String params, String callbackId, WebView webview) {
        // By default opens the login_single_instance route from the WebView's context.
        Router.build("login_single_instance").navigate(webview.getContext());
    }

    protected void callJSCallback(WebView webview, String callbackId, String data) {
        // JSONObject.quote turns both values into JavaScript string literals, and the guard skips
        // the call when the page defines no spiritJsCallback.
        webview.evaluateJavascript("window.spiritJsCallback&&spiritJsCallback(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(data) + ")", null);
    }

    protected void callJSCallback_forSDK(Activity activity, String callbackId, String result, boolean unused, WebView webview) {
        callJSCallback(webview, callbackId, result);
    }

    protected String getEncryptParam() {
        JSONObject json = new JSONObject();
        try {
            if (UserManager.isLoggedIn()) {
                json.put("uin", UserManager.getUserInfo().getUin());
                json.put("login_key", UserManager.getUserInfo().getLoginKey());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Encodes a JSON object holding uin and login_key when a user is logged in, or an empty
        // object otherwise, as Base64 with no line breaks.
        return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
    }
}
