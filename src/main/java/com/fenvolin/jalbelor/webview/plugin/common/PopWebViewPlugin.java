/*
 * Closes the hosting activity when the page sends popWebView, and registers it under the
 * WDJSBridge module.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PopWebViewPlugin extends BasePlugin{

    public PopWebViewPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        // popWebView is the only identifier, and the list is rebuilt on each call.
        list.add("popWebView");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // Finishes the activity without reading params or answering the callback, so the page gets
        // no reply.
        getActivity().finish();
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
