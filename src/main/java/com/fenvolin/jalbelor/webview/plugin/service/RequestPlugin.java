/*
 * Serves the JS bridge "service" module under the single identifier "request". The handler only
 * checks the "url" parameter. When it is empty, the handler replies through onSuccess with a code
 * of "-1". When a url is present, nothing is sent and the callback is not invoked.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.text.TextUtils;

import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestPlugin extends BasePlugin {

    public RequestPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("request");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject param, ICallback callback) {
        // optString gives "" for a missing key, so a missing url and an empty url both take the
        // branch below.
        String url = param.optString("url");
        if (TextUtils.isEmpty(url)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The code is stored as the string "-1", not as a number.
                jsonObject.put("code", "-1");
            } catch (JSONException e) {
                WDBusinessUtils.dealWithException(e);
            }
            // The failure code is delivered through onSuccess rather than onFail, so scripts must
            // inspect "code".
            callback.onSuccess(jsonObject);
        }
    }

    @Override
    public String module() {
        return "service";
    }

}
