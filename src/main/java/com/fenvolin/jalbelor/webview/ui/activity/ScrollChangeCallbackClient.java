/*
 * Extends the activity's pass-through WebView callback delegate so each scroll change, after the
 * default WebView handling, also calls the activity's onScrollChange to fade the app bar.
 */
package com.fenvolin.jalbelor.webview.ui.activity;

import android.view.View;

import com.tencent.smtt.sdk.WebView;

class ScrollChangeCallbackClient extends BaseWebViewActivity.WebViewCallbackDelegate {

    final BaseWebViewActivity activity;

    ScrollChangeCallbackClient(BaseWebViewActivity activity, WebView webView) {
        activity.super(webView);
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
        super.onScrollChanged(l, t, oldl, oldt, view);
        activity.onScrollChange(view);
    }
}
