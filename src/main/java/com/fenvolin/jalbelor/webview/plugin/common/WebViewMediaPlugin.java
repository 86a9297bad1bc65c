package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import com.tencent.smtt.sdk.WebView;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Media plugin of the web screen, bound to its WebView.
 * Nothing shows which identifiers it answers, so it claims none (see README).
 */
public class WebViewMediaPlugin extends BasePlugin {

    private WebView webView;

    public WebViewMediaPlugin(Activity activity, CallbackManager callbackManager, WebView webView) {
        super(activity, callbackManager);
        this.webView = webView;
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
