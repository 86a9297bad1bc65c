// Stand-in for the JS bridge library's callback handed to activity plugins: forwards to the one it holds.
package com.qualator.lib.wdjsbridge.callback;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import org.json.JSONObject;

public class ActivityPluginCallback implements ICallback {
    private final ICallback callback;

    public ActivityPluginCallback(ICallback callback) {
        this.callback = callback;
    }

    public ICallback getCallback() {
        return callback;
    }

    @Override
    public void onSuccess(JSONObject result) {
        if (callback != null) callback.onSuccess(result);
    }

    @Override
    public void onFail(String message) {
        if (callback != null) callback.onFail(message);
    }

    @Override
    public void onCancel() {
        if (callback != null) callback.onCancel();
    }
}
