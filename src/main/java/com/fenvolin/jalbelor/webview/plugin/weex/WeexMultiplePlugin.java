package com.fenvolin.jalbelor.webview.plugin.weex;

import android.app.Activity;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;

/**
 * Weex multi-call plugin of the JS bridge chain (module "service", like its weex neighbours).
 * Nothing shows which identifiers it answers, so it claims none (see README).
 */
public class WeexMultiplePlugin extends WeexPlugin {

    public WeexMultiplePlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }
}
