package com.qualator.lib.webview.external.interceptor;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * Global request interceptor (WDInterceptManager); a non-null response claims the request.
 */
public interface WebRequestInterceptor {

    WebResourceResponse onWebViewRequest(WebView view, String url);

    WebResourceResponse onWebViewRequest(WebView view, WebResourceRequest request);
}
