package com.qualator.lib.webview.external.interceptor;

/**
 * Global url interceptor (WDInterceptManager); true claims the url.
 */
public interface UrlLoadingInterceptor {
    boolean shouldOverrideUrlLoading(String url);
}
