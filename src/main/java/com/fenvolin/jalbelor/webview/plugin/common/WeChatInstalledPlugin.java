/*
 * JS bridge plugin for "callWeChat" that reports whether WeChat is installed. It answers with
 * success, result "0" when installed and "-1" when not. The request JSON is ignored.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.webview.utils.WebViewUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WeChatInstalledPlugin extends BasePlugin {

    public WeChatInstalledPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("callWeChat");

        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject defaultObject, ICallback callback) {
        boolean result = WebViewUtils.isWeChatInstalled();
        JSONObject resJson = new JSONObject();

        try {
            // Putting a value under a non-null key does not throw here; the catch only hands any
            // exception to the business handler, and success is sent regardless.
            resJson.put("result", result ? "0" : "-1");
        } catch (Exception e) {
            WDBusinessUtils.dealWithException(e);
        }

        callback.onSuccess(resJson);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
