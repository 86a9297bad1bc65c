/*
 * Keeps one shared, ordered list of URL-loading interceptors and one of web-request interceptors,
 * and runs each list as a chain for WebView events from the Tencent SDK. Callers get the single
 * instance through getInstance, register interceptors at the end or the front of a list, and then
 * call the handle methods. Each handle method only consults interceptors when the URL is non-empty
 * and WDUrlCheck.isNetworkUri accepts it. It then walks the list in order and stops at the first
 * interceptor that claims the URL or returns a response.
 */
package com.qualator.lib.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.interceptor.UrlLoadingInterceptor;
import com.qualator.lib.webview.external.interceptor.WebRequestInterceptor;
import com.qualator.lib.webview.util.WDUrlCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Interceptor Manager
 *
 */

public final class WDInterceptManager {
    /**
     * List order is priority order: the handle methods stop at the first interceptor that acts, so
     * earlier entries shadow later ones.
     */
    private List<UrlLoadingInterceptor> mUrlInterceptorList = new ArrayList<>();
    private List<WebRequestInterceptor> mWebRequestInterceptorList = new ArrayList<>();
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile WDInterceptManager mInstance;

    private WDInterceptManager() {
    }

    public static WDInterceptManager getInstance() {
        // This unlocked check skips synchronization once the instance exists.
        if (mInstance == null) {
            synchronized (WDInterceptManager.class) {
                // Rechecked under the lock so that two threads that both saw null build only one
                // instance.
                if (mInstance == null) {
                    mInstance = new WDInterceptManager();
                }
            }
        }
        return mInstance;
    }

    public void registerUrlInterceptor(UrlLoadingInterceptor interceptor) {
        mUrlInterceptorList.add(interceptor);
    }

    public void registerUrlInterceptorInFirst(UrlLoadingInterceptor interceptor) {
        // Index 0 puts this interceptor ahead of all those already registered; a later prepend in
        // turn goes ahead of it.
        mUrlInterceptorList.add(0, interceptor);
    }

    public void registerRequestInterceptor(WebRequestInterceptor interceptor) {
        mWebRequestInterceptorList.add(interceptor);
    }

    public void registerRequestInterceptorInFirst(WebRequestInterceptor interceptor) {
        mWebRequestInterceptorList.add(0, interceptor);
    }

    /**
     * Handle the Uri for interception
     *
     * @param url
     */
    public boolean handleUrlLoading(String url) {
        // For an empty or non-network URL, false is returned without any interceptor being asked,
        // and null list entries are skipped.
        if (!TextUtils.isEmpty(url) && WDUrlCheck.isNetworkUri(Uri.parse(url))) {
            for (UrlLoadingInterceptor interceptor : mUrlInterceptorList) {
                if (interceptor != null && interceptor.shouldOverrideUrlLoading(url)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasGlobalRequestInterceptors() {
        return mWebRequestInterceptorList != null && mWebRequestInterceptorList.size() > 0;
    }

    /**
     * Interception handler for a url string
     *
     * @param view webview
     * @param url The url to be loaded
     */
    public WebResourceResponse handleRequestLoading(WebView view, String url) {
        if (!TextUtils.isEmpty(url) && WDUrlCheck.isNetworkUri(Uri.parse(url))) {
            for (WebRequestInterceptor interceptor : mWebRequestInterceptorList) {
                WebResourceResponse response = interceptor.onWebViewRequest(view, url);
                // A null response passes the request on to the next interceptor; if every
                // interceptor passes, the method returns null.
                if (response != null) {
                    return response;
                }
            }
        }

        return null;
    }

    /**
     * Interception handler for a resource request
     *
     * @param view all webview
     * @param req The request to be responded
     */
    public WebResourceResponse handleRequestLoading(WebView view, WebResourceRequest req) {
        // Applies the same empty-URL and network-URI rules as the string overload, reading both
        // checks from the request's Uri.
        if (!TextUtils.isEmpty(req.getUrl().toString()) && WDUrlCheck.isNetworkUri(req.getUrl())) {
            for (WebRequestInterceptor interceptor : mWebRequestInterceptorList) {
                WebResourceResponse response = interceptor.onWebViewRequest(view, req);
                if (response != null) {
                    return response;
                }
            }
        }
        return null;
    }
}
