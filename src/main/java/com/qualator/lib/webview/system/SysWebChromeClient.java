/*
 * Adapts the platform WebView chrome callbacks onto a wrapped chrome client of another web-engine
 * type, so code written against that client also runs on the system WebView. Each callback
 * converts the platform argument objects through WebConvertUtils and forwards them, and falls back
 * to the platform default when no client is wrapped. Full-screen video and back handling reach the
 * wrapped client only if it is a WDWebChromeClientVideoCompat, and the legacy file-chooser calls
 * only if it is a WDWebChromeClient. Web permission requests are never forwarded; they are always
 * denied on the main thread.
 */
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

    /**
     * Target of every forward; may be null, in which case the overriding callbacks use the
     * platform behaviour instead.
     */
    com.tencent.smtt.sdk.WebChromeClient wdWebChromeClient;
    /**
     * Bound to the main looper so that onPermissionRequest can move its reply onto the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public SysWebChromeClient(com.tencent.smtt.sdk.WebChromeClient wdWebChromeClient) {
        this.wdWebChromeClient = wdWebChromeClient;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (wdWebChromeClient != null) {
            // The wrapped client expects its own view type, which the platform WebView is not, so
            // null is passed in its place; the wrapped client must not rely on that argument here
            // or in the other forwards.
            wdWebChromeClient.onProgressChanged(null, newProgress);
        } else {
            super.onProgressChanged(webView, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        if (wdWebChromeClient != null) {
            wdWebChromeClient.onReceivedTitle(null, title);
        } else {
            super.onReceivedTitle(webView, title);
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        if (wdWebChromeClient != null) {
            return wdWebChromeClient.onCreateWindow(null, isDialog, isUserGesture, message);
        } else {
            return super.onCreateWindow(webView, isDialog, isUserGesture, message);
        }
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        if (wdWebChromeClient != null) {
            // Returning true tells the WebView the prompt is handled, so it shows no default
            // dialog and waits for the result to be confirmed or cancelled.
            return wdWebChromeClient.onJsPrompt(null, url, message, defaultValue, WebConvertUtils.convertJsPromptResult(jsPromptResult));
        } else {
            return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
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

    /**
     * Not an override: these three overloads match the hidden file-chooser hooks that older
     * WebView versions call by name. They forward only when the wrapped client is a
     * WDWebChromeClient; otherwise nothing happens and the callback is never answered.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDWebChromeClient) {
            ((WDWebChromeClient) (wdWebChromeClient)).openFileChooser(
                    WebConvertUtils.convertValueCallback(valueCallback));
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDWebChromeClient) {
            ((WDWebChromeClient) (wdWebChromeClient)).openFileChooser(
                    WebConvertUtils.convertValueCallback(valueCallback), acceptType);
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        if (wdWebChromeClient != null && wdWebChromeClient instanceof WDWebChromeClient) {
            ((WDWebChromeClient) (wdWebChromeClient)).openFileChooser(
                    WebConvertUtils.convertValueCallback(valueCallback), acceptType, capture);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
            ValueCallback<Uri[]> valueCallback,
            FileChooserParams fileChooserParams) {
        if (wdWebChromeClient != null) {
            // The multi-file Uri[] callback goes through convertValueCallback like the single-file
            // ones, and the chooser params are converted alongside; a true result means the
            // wrapped client takes on invoking the callback.
            return wdWebChromeClient.onShowFileChooser(null,
                    WebConvertUtils.convertValueCallback(valueCallback),
                    WebConvertUtils.convertFileChooserParams(fileChooserParams));
        } else {
            return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        // Unlike web permission requests, geolocation prompts are forwarded with a converted
        // callback, so the wrapped client decides whether to grant them.
        if (wdWebChromeClient != null) {
            wdWebChromeClient.onGeolocationPermissionsShowPrompt(origin,
                    WebConvertUtils.convertGeolocationPermissionsCallback(callback));
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // instanceof is false for null, so a missing or plain wrapped client gets the platform
        // full-screen handling.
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

    /**
     * Not an override; the host calls this when back is pressed. False means the press was not
     * consumed, which is the answer unless a video-compat client handles it.
     */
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
        // Called on the main thread it denies at once; otherwise the denial is posted to the
        // main-looper handler. Every request is refused and the wrapped client never sees it.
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
