package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.WebPlugin;

/**
 * Second plugin that WebViewScancodePopup adds to its bridge.
 * Nothing shows which identifiers it answers, so it claims none (see README).
 */
public class j extends WebPlugin {

    public j(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }
}
