/*
 * Answers the JS bridge call "copyText" by copying params.content with
 * WebViewUtil.copyToClipboard. The outcome is reported through onSuccess as result "0" on true and
 * "-1" on false.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CopyTextPlugin extends BasePlugin {

    public CopyTextPlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("copyText");
        return list;
    }

    @Override
    public void handle(String method, JSONObject params, ICallback callback) {
        // params must be non-null here. A missing "content" key becomes "" through optString, so
        // an empty string is what gets copied.
        boolean result = WebViewUtil.copyToClipboard(params.optString("content"));
        JSONObject object = new JSONObject();
        try {
            object.put("result", result ? "0" : "-1");
        } catch (Exception e) {
            WDBusinessUtils.dealWithException(e);
        }
        callback.onSuccess(object);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
