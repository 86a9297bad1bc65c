/*
 * Handles webPageBack by storing the page's callback under the web view's current URL, without
 * replying to it here.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import android.text.TextUtils;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WebPageBackPlugin extends BasePlugin {

    /**
     * Used only to read the current URL when a call arrives.
     */
    private WebView webView;

    public WebPageBackPlugin(Activity activity, CallbackManager callbackManager, WebView webView) {
        super(activity, callbackManager);
        this.webView = webView;
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        list.add("webPageBack");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        final String url = webView.getUrl();
        // With no current URL, the callback is not stored and so is never answered.
        if (!TextUtils.isEmpty(url)) {
            putCallback(url, callback);
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
