package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import com.tencent.smtt.sdk.WebView;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.WebPlugin;

/**
 * Media plugin of the web screen, bound to its WebView.
 * Nothing shows which identifiers it answers, so it claims none (see README).
 */
public class WebViewMediaPlugin extends WebPlugin {

    public WebViewMediaPlugin(Activity activity, CallbackManager callbackManager, WebView webView) {
        super(activity, callbackManager);
    }
}
