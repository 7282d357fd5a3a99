package com.xxlib.widget.webview;

public interface WebViewNotifier {
    void notifyWebViewSetTitle(String title);
}
