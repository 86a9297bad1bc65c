/*
 * Hands web view download requests to another app by URL instead of downloading in place, and does
 * nothing once the activity is destroyed.
 */
package com.fenvolin.jalbelor.webview.web;

import android.app.Activity;

import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.qualator.lib.webview.external.listener.IDownloadListener;

public class WebDownloadListener implements IDownloadListener {

    private Activity activity;

    public WebDownloadListener(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is used; the user agent, content disposition, MIME type and length are
        // ignored.
        if (WebViewUtil.isActivityDestroyed(activity)) {
            return;
        }
        // 交给其他APP处理
        WebViewUtil.launchOtherApp(activity, url);
    }
}
