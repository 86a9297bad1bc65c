/*
 * JS bridge plugin for "loading" that shows or hides the loading indicator of a
 * BaseWebViewActivity host and then reports success. A different action, a host of another type,
 * or a missing or non-integer "switch" value ends in onFail with an empty message.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于控制页面loading
 */
public class LoadingPlugin extends BasePlugin {

    private WebView webView;

    public LoadingPlugin(Activity activity, CallbackManager callbackManager, WebView webView) {
        super(activity, callbackManager);
        this.webView = webView;
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("loading");

        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject jsonObject, final ICallback callback) {
        try {
            if ("loading".equalsIgnoreCase(action)
                    && getActivity() != null
                    && getActivity() instanceof BaseWebViewActivity) {
                BaseWebViewActivity activity = (BaseWebViewActivity) getActivity();
                // getInt throws when switch is absent or not numeric, which sends control to
                // failure; 1 shows the indicator, and any other number, such as 0 or 2, hides it.
                int aSwitch = jsonObject.getInt("switch");
                if (aSwitch == 1) {
                    activity.showLoading();
                } else {
                    activity.hideLoading();
                }
                callback.onSuccess(null);

                return;
            }
        } catch (Exception e) {}

        callback.onFail("");
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
