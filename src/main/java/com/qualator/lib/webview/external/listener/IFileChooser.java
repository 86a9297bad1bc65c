/*
 * Two file chooser entry points: one that returns a single Uri, and one that returns several Uris
 * and receives the page's chooser params.
 */
package com.qualator.lib.webview.external.listener;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Answers a page's &lt;input type=file&gt;.
 */
public interface IFileChooser {

    void openFileChooser(ValueCallback<Uri> uploadFile);

    /**
     * Returning true means the implementation will answer through filePathCallback.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
