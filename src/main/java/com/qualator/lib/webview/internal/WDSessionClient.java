/*
 * Passes a URL from the JavaScript channel to the protocol interceptor, together with the page's
 * current URL, for whichever of two WebView kinds the client was built with. Each constructor sets
 * only one view, and a destroyed view gets nothing.
 */
package com.qualator.lib.webview.internal;

import android.util.Log;

import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.system.SystemWebView;

public class WDSessionClient {

    private IProtocolInterceptor mInterceptor;
    private WDWebView mWebView;
    private SystemWebView mSystemWebView;

    public WDSessionClient(IProtocolInterceptor interceptor, WDWebView webView) {
        this.mInterceptor = interceptor;
        this.mWebView = webView;
    }

    public WDSessionClient(IProtocolInterceptor interceptor, SystemWebView webView) {
        this.mInterceptor = interceptor;
        this.mSystemWebView = webView;
    }

    public void handleBridge(String url) {
        // A system WebView is handed on as a null X5 view, as the system clients do.
        if (mSystemWebView != null) {
            // A destroyed system view or a missing interceptor drops the URL without logging.
            if (!mSystemWebView.hasDestroyed() && mInterceptor != null) {
                mInterceptor.handle(null, mSystemWebView.getUrl(), url);
            }
            return;
        }
        // Reached only for the X5 constructor; a null view here means it was built with null.
        if (mWebView == null || mWebView.hasDestroyed()) {
            Log.d("WDWebView", "WebView is null or WebView has destroyed");
            return;
        }

        if (mInterceptor != null) {
            Log.d("WDWebView", "JavaScriptInterface channel handle protocol data");
            mInterceptor.handle(mWebView, mWebView.getUrl(), url);
        }
    }

}
