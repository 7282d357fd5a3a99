// Stand-in for the host script engine SDK's web view delegate type.
package com.xxtengine.apputils.delegate;

import android.webkit.WebView;

public interface WebViewDelegate {
    void onWebViewCreate(WebView webView);
}
