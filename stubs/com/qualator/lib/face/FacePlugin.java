// Stand-in for the face library's Face bridge plugin (the SDK is not here): nothing shows its identifiers, so it
// claims none (module "face"); a call that reaches it anyway fails "face verification unavailable".
package com.qualator.lib.face;

import android.app.Activity;
import android.content.Context;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.plugin.AbsPlugin;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class FacePlugin extends AbsPlugin<ICallback> {

    public FacePlugin(Activity activity, Context context) {
        super(activity);
    }

    @Override
    public String module() {
        return "face";
    }

    @Override
    public List<String> identifiers() {
        return Collections.emptyList();
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        if (callback != null) {
            callback.onFail("face verification unavailable");
        }
    }
}
