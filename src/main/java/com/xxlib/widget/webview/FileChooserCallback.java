package com.xxlib.widget.webview;

public interface FileChooserCallback {
    void onOpenFileChooser(String acceptType);
}
