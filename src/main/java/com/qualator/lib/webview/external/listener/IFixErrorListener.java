package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * An error listener that gets the request and response of an HTTP error.
 */
public interface IFixErrorListener extends IErrorListener {
    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response);
}
