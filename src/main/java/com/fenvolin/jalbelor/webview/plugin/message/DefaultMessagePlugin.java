/*
 * Serves the JS bridge "message" module by turning a call into either an app-local broadcast or a
 * message delivered to one registered page. It answers "Broadcast" and every page alias from
 * JumpHelper. The handler takes "source" out of the parameters and wraps the rest as a JSON string
 * in the "data" extra. It then dispatches the Intent and reports success with no result.
 */
package com.fenvolin.jalbelor.webview.plugin.message;

import android.app.Activity;
import android.content.Intent;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.jalbelor.base.jump.JumpHelper;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * message.Broadcast
 * message.[pageAlias]
 */
public class DefaultMessagePlugin extends BasePlugin {

    public DefaultMessagePlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("Broadcast");
        // Each registered page alias becomes a key this plugin answers, so a script can message a
        // page by its alias.
        identifiers.addAll(JumpHelper.getAllAliasNames());
        return identifiers;
    }

    @Override
    public void handle(String key, JSONObject param, ICallback callback) {
        String sendTo = null;
        // "source" is removed before serializing, so it never appears inside "data"; it is used
        // separately as the broadcast action or as its own extra.
        if (param != null && param.has("source")) {
            sendTo = param.optString("source");
            param.remove("source");
        }
        Intent intent = new Intent();
        // A null param is sent as "{}", so receivers always find a JSON string under "data".
        intent.putExtra("data", (param == null ? new JSONObject() : param).toString());
        if ("Broadcast".equals(key)) {
            // When "source" was absent, sendTo is still null, so the broadcast goes out with a
            // null action.
            intent.setAction(sendTo);
            WDLocalBroadcastUitl.sendBroadcast(getActivity(), intent);
        } else {
            intent.putExtra("source", sendTo);
            ((IBoostbusService) Framework.service("boostbus_service")).sendMessageToPage(key, intent);
        }
        // Success is reported right after dispatch; it does not wait for any receiver to handle
        // the message.
        callback.onSuccess(null);
    }

    @Override
    public String module() {
        return "message";
    }

}
