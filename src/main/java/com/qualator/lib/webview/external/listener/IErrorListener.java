/*
 * Callbacks for failed page loads: resource errors in two forms, SSL errors with their handler,
 * and HTTP errors.
 */
package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;

/**
 * Page error callbacks. A null view means the creator's system WebView.
 */
public interface IErrorListener {

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    /**
     * Takes no arguments, so an implementation learns only that an HTTP error happened, not which
     * request or status.
     */
    void onReceivedHttpError();
}
