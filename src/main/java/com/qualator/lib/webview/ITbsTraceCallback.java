package com.qualator.lib.webview;

import java.util.Map;

/**
 * Traces of the web view library: web view creation, X5 SDK init, lazy cookie loading.
 */
public interface ITbsTraceCallback {

    void traceWebView(Map<String, String> params);

    void traceSDK(Map<String, String> params);

    void traceCookieHook(Map<String, String> params);
}
