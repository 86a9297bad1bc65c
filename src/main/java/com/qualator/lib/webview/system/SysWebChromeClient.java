package com.qualator.lib.webview.system;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qualator.lib.webview.internal.WDWebChromeClient;
import com.qualator.lib.webview.internal.WDWebChromeClientVideoCompat;

public class SysWebChromeClient extends WebChromeClient {

    com.tencent.smtt.sdk.WebChromeClient wdWebChromeClient;
    Handler handler = new Handler(Looper.getMainLooper());

    public SysWebChromeClient(com.tencent.smtt.sdk.WebChromeClient wdWebChromeClient) {
        this.wdWebChromeClient = wdWebChromeClient;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (wdWebChromeClient != null) {
            wdWebChromeClient.onProgressChanged(null, newProgress);
        } else {
            super.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String s) {
        if (wdWebChromeClient != null) {
            wdWebChromeClient.onReceivedTitle(null, s);
        } else {
            super.onReceivedTitle(webView, s);
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean b, boolean b1, Message message) {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.onCreateWindow(null, b, b1, message);
        } else {
            return super.onCreateWindow(webView, b, b1, message);
        }
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.onJsPrompt(null, s, s1, s2, WebConvertUtils.convertJsPromptResult(jsPromptResult));
        } else {
            return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.onConsoleMessage(WebConvertUtils.convertConsoleMessage(consoleMessage));
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDWebChromeClient) {
            ((WDWebChromeClient) (wdWebChromeClient)).openFileChooser(
                    WebConvertUtils.convertValueCallback(valueCallback));
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String s) {
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDWebChromeClient) {
            ((WDWebChromeClient) (wdWebChromeClient)).openFileChooser(
                    WebConvertUtils.convertValueCallback(valueCallback), s);
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDWebChromeClient) {
            ((WDWebChromeClient) (wdWebChromeClient)).openFileChooser(
                    WebConvertUtils.convertValueCallback(valueCallback), s, s1);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> valueCallback,
            FileChooserParams fileChooserParams) {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.onShowFileChooser(null,
                    WebConvertUtils.convertValueCallback(valueCallback),
                    WebConvertUtils.convertFileChooserParams(fileChooserParams));
        } else {
            return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String s,
            GeolocationPermissions.Callback callback) {
        if (wdWebChromeClient != null) {
            wdWebChromeClient.onGeolocationPermissionsShowPrompt(s,
                    WebConvertUtils.convertGeolocationPermissionsCallback(callback));
        } else {
            super.onGeolocationPermissionsShowPrompt(s, callback);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (wdWebChromeClient instanceof WDWebChromeClientVideoCompat) {
            ((WDWebChromeClientVideoCompat) (wdWebChromeClient)).onShowCustomView(view,
                    WebConvertUtils.convertCustomViewCallback(callback));
        } else {
            super.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (wdWebChromeClient instanceof WDWebChromeClientVideoCompat) {
            ((WDWebChromeClientVideoCompat) (wdWebChromeClient)).onHideCustomView();
        } else {
            super.onHideCustomView();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (wdWebChromeClient instanceof WDWebChromeClientVideoCompat) {
            return ((WDWebChromeClientVideoCompat) (wdWebChromeClient)).getVideoLoadingProgressView();
        }
        return super.getVideoLoadingProgressView();
    }

    public boolean onBackPressed() {
        if (wdWebChromeClient instanceof WDWebChromeClientVideoCompat) {
            return ((WDWebChromeClientVideoCompat) (wdWebChromeClient)).onBackPressed();
        }
        return false;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            permissionRequest.deny();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    permissionRequest.deny();
                }
            });
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        super.onPermissionRequestCanceled(permissionRequest);
    }
}
