/*
 * Adapts android.webkit client callbacks to an X5 WebViewClient, so one client serves both
 * engines. Each override converts the request, response, error and SSL types through
 * WebConvertUtils, passes a null view, and returns whatever the X5 client answers. With no X5
 * client, each override falls back to the stock WebViewClient behaviour. Page start and finish run
 * the stock handler first and then notify the X5 client; the other callbacks go to one or the
 * other, never both.
 */
package com.qualator.lib.webview.system;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * System WebViewClient that hands every callback to the creator's X5 client (WDWebViewClient),
 * converting the types with WebConvertUtils; the X5 client gets a null view, its sign for "the
 * creator's system WebView".
 */
public class SysWebViewClient extends WebViewClient {

    /**
     * May be null; every override checks it, so a null client makes this class act like a plain
     * WebViewClient.
     */
    private final com.tencent.smtt.sdk.WebViewClient wdWebViewClient;

    public SysWebViewClient(com.tencent.smtt.sdk.WebViewClient wdWebViewClient) {
        this.wdWebViewClient = wdWebViewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (wdWebViewClient != null) {
            // The X5 client's answer decides loading: true stops the system view from loading the
            // url itself.
            return wdWebViewClient.shouldOverrideUrlLoading(null, url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (wdWebViewClient != null) {
            // The request overload takes the same path after its request is converted to the X5
            // type.
            return wdWebViewClient.shouldOverrideUrlLoading(null, WebConvertUtils.convertWebResourceRequest(request));
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Super runs here even when an X5 client exists, unlike the error and history callbacks,
        // which skip super in that case.
        super.onPageStarted(view, url, favicon);
        if (wdWebViewClient != null) {
            wdWebViewClient.onPageStarted(null, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (wdWebViewClient != null) {
            wdWebViewClient.onPageFinished(null, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (wdWebViewClient != null) {
            wdWebViewClient.onReceivedError(null, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (wdWebViewClient != null) {
            wdWebViewClient.onReceivedError(null, WebConvertUtils.convertWebResourceRequest(request),
                    WebConvertUtils.convertWebResourceError(error));
        } else {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (wdWebViewClient != null) {
            wdWebViewClient.onReceivedHttpError(null, WebConvertUtils.convertWebResourceRequest(request),
                    WebConvertUtils.convertWebResourceResponse(errorResponse));
        } else {
            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The converted handler goes to the X5 client, so that client's proceed or cancel choice
        // settles the SSL error. The stock handler, which cancels, runs only when there is no X5
        // client.
        if (wdWebViewClient != null) {
            wdWebViewClient.onReceivedSslError(null, WebConvertUtils.convertSslErrorHandler(handler),
                    WebConvertUtils.convertSslError(error));
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (wdWebViewClient != null) {
            // The X5 response is converted back before the system view sees it. A null return from
            // shouldInterceptRequest lets the view load the resource the usual way.
            return WebConvertUtils.convertWebResourceResponse(wdWebViewClient.shouldInterceptRequest(null, url));
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (wdWebViewClient != null) {
            return WebConvertUtils.convertWebResourceResponse(
                    wdWebViewClient.shouldInterceptRequest(null, WebConvertUtils.convertWebResourceRequest(request)));
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (wdWebViewClient != null) {
            // isReload is passed through unchanged.
            wdWebViewClient.doUpdateVisitedHistory(null, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }
}
