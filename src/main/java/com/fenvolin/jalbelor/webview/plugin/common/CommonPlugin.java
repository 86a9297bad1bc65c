package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Common plugin that WebViewPopup adds to its bridge.
 * Nothing shows which identifiers it answers, so it claims none (see README).
 */
public class CommonPlugin extends BasePlugin {

    public CommonPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public List<String> identifiers() {
        return new ArrayList<>();
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        callback.onFail("not supported");
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
