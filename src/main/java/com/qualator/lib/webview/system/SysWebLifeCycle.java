/*
 * Forwards a host's resume, pause and destroy calls to one SystemWebView, and does nothing for a
 * view that is missing or already destroyed.
 */
package com.qualator.lib.webview.system;

import com.qualator.lib.webview.internal.lifecycle.WebLifeCycle;

/**
 * Lifecycle of a SystemWebView: resume/pause the page, destroy the view.
 */
public class SysWebLifeCycle implements WebLifeCycle {

    private final SystemWebView mWebView;

    public SysWebLifeCycle(SystemWebView webView) {
        this.mWebView = webView;
    }

    /**
     * Every forwarding method checks this first, so a lifecycle built with a null view does
     * nothing at all.
     */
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
        // Nothing beyond pause until destroy.
    }

    @Override
    public void onDestroy() {
        if (alive()) {
            mWebView.destroy();
        }
    }
}
