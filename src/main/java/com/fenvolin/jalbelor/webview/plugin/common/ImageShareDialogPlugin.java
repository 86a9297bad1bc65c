/*
 * JS bridge plugin for "imageShareDialog" that opens an ImageShareDialog and then reports success
 * with no data. The dialog is built from the request's title, description, image, url and src,
 * plus the WebView's current URL. Missing keys are passed as optString's default rather than as
 * null.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.fenvolin.jalbelor.webview.ui.imageshare.ImageShareDialog;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageShareDialogPlugin extends BasePlugin {

    private WebView webView;

    public ImageShareDialogPlugin(Activity activity, CallbackManager callbackManager, WebView webView) {
        super(activity, callbackManager);
        this.webView = webView;
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("imageShareDialog");

        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject jsonObject, ICallback iCallback) {
        new ImageShareDialog(getActivity(), jsonObject.optString("title"), jsonObject.optString("description")
                , jsonObject.optString("image"), jsonObject.optString("url"), jsonObject.optString("src")
                , webView.getUrl()).show();
        // Success is reported right after show, without waiting for anything the user does in the
        // dialog.
        iCallback.onSuccess(null);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
