package com.xxlib.widget.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.xxlib.widget.BaseProductWidget;

/**
 * Hands a page's file chooser request to the BaseProductWidget that has a chooser set.
 */
public class WebChromeClientCompat extends WebChromeClient {

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String acceptType = fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                && fileChooserParams.getAcceptTypes().length > 0 ? fileChooserParams.getAcceptTypes()[0] : "*/*";
        if (webView instanceof BaseProductWidget
                && ((BaseProductWidget) webView).openFileChooser(filePathCallback, acceptType)) {
            return true;
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
