package com.qualator.lib.webview.internal;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Exposed to pages as "WDJSInterface": {@code WDJSInterface.handleBridge(url)} hands a bridge url
 * to the session client (and so to the protocol interceptor, the JS bridge). Pages call it on
 * the JavaScript thread; web view methods need the main thread, so the call is posted there.
 */
public class WDJSInterface {

    private final WDSessionClient mSessionClient;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public WDJSInterface(WDSessionClient sessionClient) {
        this.mSessionClient = sessionClient;
    }

    @JavascriptInterface
    public void handleBridge(final String url) {
        if (mSessionClient == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mSessionClient.handleBridge(url);
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mSessionClient.handleBridge(url);
            }
        });
    }
}
