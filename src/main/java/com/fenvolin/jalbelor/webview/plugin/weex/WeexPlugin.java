package com.fenvolin.jalbelor.webview.plugin.weex;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.WebPlugin;

/**
 * Weex plugin of the JS bridge chain (module "service", like its weex neighbours).
 * Nothing shows which identifiers it answers, so it claims none (see README).
 */
public class WeexPlugin extends WebPlugin {

    public WeexPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public String module() {
        return "service";
    }
}
