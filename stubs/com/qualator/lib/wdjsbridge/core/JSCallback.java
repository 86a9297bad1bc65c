// Stand-in for the JS bridge library's answer to one page call: loads
// javascript:window.WDJSBridge&&WDJSBridge.callback("<id>",{"status":..,"result":..,"message":..})
// through the ILoader on the main thread.
package com.qualator.lib.wdjsbridge.core;

import android.os.Handler;
import android.os.Looper;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;

import org.json.JSONException;
import org.json.JSONObject;

public class JSCallback implements ICallback {
    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";
    public static final String STATUS_CANCEL = "cancel";

    private final String mCallbackId;
    private final ILoader mLoader;

    public JSCallback(String callbackId, ILoader loader) {
        mCallbackId = callbackId == null ? "" : callbackId;
        mLoader = loader;
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    @Override
    public void onSuccess(JSONObject result) {
        answer(STATUS_SUCCESS, result, "");
    }

    @Override
    public void onFail(String message) {
        answer(STATUS_FAIL, null, message);
    }

    @Override
    public void onCancel() {
        answer(STATUS_CANCEL, null, "");
    }

    /** The script this callback loads for an answer. */
    public static String script(String callbackId, String status, JSONObject result, String message) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", status);
            answer.put("result", result == null ? JSONObject.NULL : result);
            answer.put("message", message == null ? "" : message);
        } catch (JSONException ignore) {
            // keys are not null
        }
        return "javascript:window.WDJSBridge&&WDJSBridge.callback(" + JSONObject.quote(callbackId == null ? "" : callbackId)
                + "," + answer + ")";
    }

    private void answer(String status, JSONObject result, String message) {
        JSBridge.load(mLoader, script(mCallbackId, status, result, message));
    }

    @Override
    public String toString() {
        return "JSCallback@" + Integer.toHexString(hashCode()) + "[" + mCallbackId + "]";
    }

    static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
