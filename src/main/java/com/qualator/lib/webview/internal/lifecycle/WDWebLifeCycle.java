package com.qualator.lib.webview.internal.lifecycle;

import com.qualator.lib.webview.WDWebView;

/**
 * Lifecycle of a WDWebView: resume/pause the page, destroy the view. Nothing happens once the view
 * is destroyed.
 */
public class WDWebLifeCycle implements WebLifeCycle {

    private final WDWebView mWebView;

    public WDWebLifeCycle(WDWebView webView) {
        this.mWebView = webView;
    }

    private boolean alive() {
        return mWebView != null && !mWebView.hasDestroyed();
    }

    @Override
    public void onResume() {
        if (alive()) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (alive()) {
            mWebView.onPause();
        }
    }

    @Override
    public void onStop() {
        // The page keeps running until destroy; pause already stopped its timers and media.
    }

    @Override
    public void onDestroy() {
        if (alive()) {
            mWebView.destroy();
        }
    }
}
