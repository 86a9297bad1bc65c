/*
 * Forwards a page-supplied title to the web view's load listener when the page sends setPageTitle,
 * then acknowledges the call.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.webview.external.listener.ILoadListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SetPageTitlePlugin extends BasePlugin{

    /**
     * Must be non-null, since handle calls it without a check.
     */
    private ILoadListener loadListener;

    public SetPageTitlePlugin(Activity activity, CallbackManager callbackManager, ILoadListener loadListener) {
        super(activity, callbackManager);
        this.loadListener = loadListener;
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        list.add("setPageTitle");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // The WebView argument is passed as null, and a missing title arrives as an empty string.
        loadListener.onReceivedTitle(null, params.optString("title"));
        // Replies with a null payload once the title has been forwarded.
        callback.onSuccess(null);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

}
