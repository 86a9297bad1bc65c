/*
 * Bridge plugin for "goBack" in module "WDJSBridge". It steps the WebView back one history entry
 * when possible, otherwise finishes the host activity, and fails only when neither can be done.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lets the page go back: one step in the WebView's history, or, with no history left, closes the
 * page, like the back key.
 */
public class GoBackPlugin extends BasePlugin {

    /**
     * May be null; handle then goes straight to the activity step.
     */
    private WebView webView;

    public GoBackPlugin(Activity activity, CallbackManager callbackManager, WebView webView) {
        super(activity, callbackManager);
        this.webView = webView;
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        list.add("goBack");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // Success is reported before navigating back or finishing, while the calling page is still
        // loaded.
        if (webView != null && webView.canGoBack()) {
            callback.onSuccess(null);
            webView.goBack();
            return;
        }
        Activity activity = getActivity();
        // An activity that is already finishing counts as unable to go back, so the call fails
        // with "can not go back".
        if (activity != null && !activity.isFinishing()) {
            callback.onSuccess(null);
            activity.finish();
            return;
        }
        callback.onFail("can not go back");
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
