/*
 * Answers the JS bridge call "imageShareDialog" by building an ImageShareDialog from title,
 * description, image, url and src in params, plus the current URL of the hosting web view. The
 * callback gets onSuccess(null) right after the dialog is shown, without waiting for any user
 * action in it.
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

public class ImageSharePlugin extends BasePlugin {

    /**
     * Kept so the page URL is read at the moment of each call rather than when the plugin is
     * built.
     */
    private WebView webView;

    public ImageSharePlugin(Activity activity, CallbackManager manager, WebView webView) {
        super(activity, manager);
        this.webView = webView;
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("imageShareDialog");
        return list;
    }

    @Override
    public void handle(String method, JSONObject params, ICallback callback) {
        // Missing keys become "" through optString; params itself must be non-null.
        String title = params.optString("title");
        String description = params.optString("description");
        String image = params.optString("image");
        String url = params.optString("url");
        String src = params.optString("src");
        ImageShareDialog shareDialog =new ImageShareDialog(getActivity(), title, description, image, url, src, webView.getUrl());
        shareDialog.show();
        callback.onSuccess(null);
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
