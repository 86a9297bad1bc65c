package com.qualator.lib.webview.external.listener;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebView;

/**
 * Page load callbacks. A null view means the creator's system WebView (or a plugin call).
 */
public interface ILoadListener {

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    /** Its answer is final: true means the listener took the url. */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void doUpdateVisitedHistory();

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback);
}
