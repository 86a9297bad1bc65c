package com.qualator.lib.webview.internal;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qualator.lib.webview.WDWebView;

/**
 * Gives WDWebCreator a web view for an Activity when the builder holds none: a new WDWebView made
 * with that Activity (the same shape as WebViewPool, without pooling).
 */
public class WebViewProvider {

    private static volatile WebViewProvider sInstance;

    private WebViewProvider() {
    }

    public static WebViewProvider getInstance() {
        if (sInstance == null) {
            synchronized (WebViewProvider.class) {
                if (sInstance == null) {
                    sInstance = new WebViewProvider();
                }
            }
        }
        return sInstance;
    }

    public WDWebView getWebView(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can not be null");
        }
        WDWebView webView = new WDWebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }
}
