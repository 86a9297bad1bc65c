/*
 * Routes the browser engine's chrome callbacks to handlers that a WDWebCreator supplies: prompt
 * text goes to a protocol interceptor, file-chooser requests go to a file chooser, and progress,
 * title, geolocation and console events go to a load listener. The three handlers are copied from
 * the creator once, at construction. Each callback falls back to the SDK's default behaviour when
 * its handler is null. Titles that contain the page URL are blanked, new-window requests load into
 * the existing view, and a blank bitmap stands in for a missing video poster.
 */
package com.qualator.lib.webview.internal;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.BaseFileChooser;
import com.qualator.lib.webview.external.IProtocolInterceptor;
import com.qualator.lib.webview.external.listener.IConsoleLoadListener;
import com.qualator.lib.webview.external.listener.IFileChooser;
import com.qualator.lib.webview.external.listener.ILoadListener;
import com.qualator.lib.webview.util.WebViewUTUtil;

/**
 * WDWebChromeClient
 * <p>
 * 默认的WebChromeClient, 处理如下事务
 * <p>
 * 1 JS Prompt协议数据
 * 2 文件选择
 * 3 videoPoster的Bitmap默认获取，以防无法显示
 */
public class WDWebChromeClient extends WebChromeClient {
    /**
     * Everything below is read from the creator; without one (the no-argument constructor) they
     * stay null.
     */
    private static final String TAG = "WDWebView";
    /**
     * Package-private so the video subclass in this package can read the creator's web views
     * directly.
     */
    WDWebCreator mWebCreator;
    private IFileChooser mFileChooser;
    private ILoadListener mLoadListener;
    private IProtocolInterceptor mProtocolInterceptor;

    public WDWebChromeClient() {
        init();
    }

    public WDWebChromeClient(WDWebCreator webCreator) {
        mWebCreator = webCreator;
        init();
    }

    /**
     * Runs once from each constructor, so handlers the creator would return later are never picked
     * up; with no creator every handler stays null and each callback takes its super path.
     */
    private void init() {
        if (mWebCreator == null) {
            return;
        }
        mFileChooser = mWebCreator.getFileChooser();
        mLoadListener = mWebCreator.getLoadListener();
        mProtocolInterceptor = mWebCreator.getProtocolInterceptor();
    }



    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // The prompt is always cancelled and reported as handled, whether or not there is an
        // interceptor, so no prompt dialog appears and the page's prompt() call receives null; the
        // interceptor gets only the URL and message, never defaultValue.
        if (mProtocolInterceptor != null) {
            mProtocolInterceptor.handle(webView, url, message);
            Log.d(TAG, "use jsPrompt to handle protocol data");
        }
        jsPromptResult.cancel();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The listener replaces the default handling rather than adding to it.
        if (mLoadListener != null) {
            mLoadListener.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Prefers the callback's view, falls back to the creator's system WebView, and stays empty
        // when neither is available.
        String currentUrl = "";
        if (view != null) {
            currentUrl = view.getUrl();
        } else if (mWebCreator != null && mWebCreator.getSystemWebView() != null) {
            currentUrl = mWebCreator.getSystemWebView().getUrl();
        }
        //title包含当前url时将title置为空字符串
        if (null != title && !TextUtils.isEmpty(currentUrl) && title.contains(currentUrl)) {
            title = "";
        }
        if (mLoadListener != null) {
            mLoadListener.onReceivedTitle(view, title);
        } else {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * acceptType is dropped: this form and the single-argument form both hand only the callback to
     * the chooser, and with no chooser the callback is never invoked.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        Log.e(TAG, "openFileChooser 1");
        if (mFileChooser != null) {
            mFileChooser.openFileChooser(uploadFile);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        Log.e(TAG, "openFileChooser 2");
        if (mFileChooser != null) {
            mFileChooser.openFileChooser(uploadFile);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        Log.e(TAG, "openFileChooser 3");
        if (mFileChooser != null) {
            // Only a BaseFileChooser receives acceptType and capture; any other chooser gets just
            // the callback.
            if (mFileChooser instanceof BaseFileChooser) {
                ((BaseFileChooser) mFileChooser).openFileChooser(uploadFile, acceptType, capture);
            } else {
                mFileChooser.openFileChooser(uploadFile);
            }
        } else {
            super.openFileChooser(uploadFile, acceptType, capture);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.e(TAG, "openFileChooser 4");
        if (mFileChooser != null) {
            // The chooser's return value is passed straight back, so the chooser decides whether
            // it will deliver filePathCallback.
            return mFileChooser.onShowFileChooser(view, filePathCallback, fileChooserParams);
        } else {
            return super.onShowFileChooser(view, filePathCallback, fileChooserParams);
        }
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        if (mLoadListener != null) {
            mLoadListener.onGeolocationPermissionsShowPrompt(origin, callback);
        } else {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Takes the extra of the last hit-test result and loads it into the existing view;
        // returning false tells the engine that no new window was created.
        String href = "";
        if (webView != null) {
            WebView.HitTestResult hr = webView.getHitTestResult();
            if (hr != null) {
                href = hr.getExtra();
            }
            if (!TextUtils.isEmpty(href)) {
                webView.loadUrl(Uri.parse(href).toString());
            }
        } else if (mWebCreator != null && mWebCreator.getSystemWebView() != null) {
            android.webkit.WebView.HitTestResult hr = mWebCreator.getSystemWebView().getHitTestResult();
            if (hr != null) {
                href = hr.getExtra();
            }
            if (!TextUtils.isEmpty(href)) {
                mWebCreator.getSystemWebView().loadUrl(Uri.parse(href).toString());
            }
        }
        return false;
    }


    @Override
    public Bitmap getDefaultVideoPoster() {
        Bitmap result = super.getDefaultVideoPoster();
        if (result == null) {
            // Falls back to a blank 50x50 ARGB_8888 bitmap (4 bytes per pixel, 10,000 bytes), so a
            // poster is always returned.
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
        return result;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Every non-null message is reported with the WDWebView's current URL, or an empty URL
        // when there is none, before any listener sees it.
        if (null != consoleMessage) {
            String url = "";
            if (null != mWebCreator && null != mWebCreator.getWebView())
                url = mWebCreator.getWebView().getUrl();
            WebViewUTUtil.reportWebViewConsoleMsg(url, consoleMessage);
        }

        // Only a listener that also implements IConsoleLoadListener can decide the result;
        // otherwise the SDK default does.
        if (mLoadListener != null && mLoadListener instanceof IConsoleLoadListener) {
            return ((IConsoleLoadListener) mLoadListener).onConsoleMessage(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }
}
