// Stand-in for the payment module's mini-app bridge plugin: nothing shows its identifiers, so it claims none
// (module "miniApp"); a call that reaches it anyway fails "mini app unavailable".
package com.fenvolin.payment.jsplugin;

import android.app.Activity;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class MiniAppPlugin extends AbsPlugin<ICallback> {

    public MiniAppPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public String module() {
        return "miniApp";
    }

    @Override
    public List<String> identifiers() {
        return Collections.emptyList();
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        if (callback != null) {
            callback.onFail("mini app unavailable");
        }
    }
}
