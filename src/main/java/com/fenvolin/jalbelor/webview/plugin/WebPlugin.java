package com.fenvolin.jalbelor.webview.plugin;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Web page plugin of the JS bridge chain.
 * Nothing shows which identifiers it answers, so it claims none (see README).
 */
public class WebPlugin extends BasePlugin {

    public WebPlugin(Activity activity, CallbackManager callbackManager) {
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
