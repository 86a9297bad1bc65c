package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.WebPlugin;

/**
 * First plugin that WebViewScancodePopup adds to its bridge.
 * Nothing shows which identifiers it answers, so it claims none (see README).
 */
public class d extends WebPlugin {

    public d(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }
}
