// Stand-in for the JS bridge library's answer channel of one bridge call (success / fail / cancel).
package com.qualator.lib.wdjsbridge.interfaces;

import org.json.JSONObject;

public interface ICallback {
    void onSuccess(JSONObject result);

    void onFail(String message);

    void onCancel();
}
