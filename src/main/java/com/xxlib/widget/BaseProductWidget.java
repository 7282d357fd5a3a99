package com.xxlib.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.xxlib.widget.webview.FileChooserCallback;

import java.io.File;

/**
 * WebView of a product page: JavaScript on, the product id and version in the user agent, links
 * that are not http(s) opened by the system, and an optional file chooser.
 */
public abstract class BaseProductWidget extends WebView {

    private boolean fileChooserEnabled;
    private FileChooserCallback fileChooserCallback;
    private ValueCallback<Uri[]> pendingFileCallback;

    public BaseProductWidget(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUserAgentString(getSettings().getUserAgentString()
                + " productId/" + getProductId() + " productVersion/" + getProductVersion());
    }

    protected abstract String getProductVersion();

    protected abstract int getProductId();

    public boolean canGoBackInPage() {
        return canGoBack();
    }

    public void goBackInPage() {
        goBack();
    }

    /**
     * Opens a link that is not http(s) with the system; returns true when it did so.
     */
    public boolean handleOverrideUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setFileChooser(boolean enabled, FileChooserCallback callback) {
        this.fileChooserEnabled = enabled;
        this.fileChooserCallback = callback;
    }

    /**
     * Keeps the page's callback until onFileChooserResult; false when the chooser is off.
     */
    public boolean openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType) {
        if (!fileChooserEnabled || fileChooserCallback == null) {
            return false;
        }
        pendingFileCallback = filePathCallback;
        fileChooserCallback.onOpenFileChooser(acceptType);
        return true;
    }

    public void onFileChooserResult(boolean result, String path) {
        if (pendingFileCallback != null) {
            pendingFileCallback.onReceiveValue(result && path != null ? new Uri[]{Uri.fromFile(new File(path))} : null);
            pendingFileCallback = null;
        }
    }
}
