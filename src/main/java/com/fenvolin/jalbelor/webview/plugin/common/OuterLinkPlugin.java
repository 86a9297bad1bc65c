/*
 * Serves two JS bridge calls on a url param: "canOpenOuterLink" only checks whether some app can
 * view it, while "openOuterLink" also launches that app. Results are sent through onSuccess as
 * "-2" for an empty url or a url without a scheme, "0" when a handler resolves, and "-1" when none
 * resolves or an exception occurs.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OuterLinkPlugin extends BasePlugin {

    public OuterLinkPlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("canOpenOuterLink");
        list.add("openOuterLink");
        return list;
    }

    @Override
    public void handle(String method, JSONObject params, ICallback callback) {
        // Check-only mode applies just to "canOpenOuterLink"; any other identifier routed here,
        // which means openOuterLink, performs the launch.
        openLink(params.optString("url"), callback, "canOpenOuterLink".equals(method));
    }

    private void openLink(String url, ICallback callback, boolean justCheck) {
        if (TextUtils.isEmpty(url)) {
            //link不合法
            sendResult(callback, "-2");
            return;
        }

        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            //scheme不合法
            sendResult(callback, "-2");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed activity handles ACTION_VIEW for this
            // uri.
            ComponentName component = intent.resolveActivity(getActivity().getPackageManager());
            if (component != null) {//能跳转的话，非检查模式下调用系统跳转，然后返回0
                if (!justCheck) {
                    // The intent is started from the Application context, not the activity, and
                    // Android requires FLAG_ACTIVITY_NEW_TASK for that.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().getApplication().startActivity(intent);
                }
                sendResult(callback, "0");
            } else {//无法跳转
                sendResult(callback, "-1");
            }
        } catch (Exception e) {//无法跳转
            sendResult(callback, "-1");
        }
    }

    private void sendResult(ICallback callback, String result) {
        JSONObject object = new JSONObject();
        try {
            object.put("result", result);
        } catch (Exception e) {
            LOGGER.e("handleInnerLink result status exception", e);
        }
        callback.onSuccess(object);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
