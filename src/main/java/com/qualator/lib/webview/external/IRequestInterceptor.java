package com.qualator.lib.webview.external;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.WDWebCreator;

/**
 * Per-creator resource request interceptor; a non-null response replaces the network load.
 */
public interface IRequestInterceptor {

    void extensionConfig(WDWebCreator creator);

    WebResourceResponse request(WebView view, String url);

    WebResourceResponse request(WebView view, WebResourceRequest request);
}
