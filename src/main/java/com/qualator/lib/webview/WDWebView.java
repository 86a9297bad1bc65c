package com.qualator.lib.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The module's web view: the X5 WebView (which runs on the system core when the X5 core is not
 * loaded) with the container's default settings, a blank page monitor and a destroyed flag.
 */
public class WDWebView extends WebView {

    /**
     * Told about page exceptions the core detects (a blank screen after load).
     */
    public interface ExceptionsMonitor {
        void onBlankScreen(String url, int status);
    }

    private volatile boolean mDestroyed;
    private ExceptionsMonitor mBlankPageMonitor;

    public WDWebView(Context context) {
        super(context);
        init();
    }

    public WDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WDWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        applyDefaultSettings(getSettings());
        // Interfaces some system cores add on their own; pages must not reach them.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        boolean x5Core = !isSystemCore();
        if (x5Core) {
            WDWebX5.getInstance().setX5FinishInit(true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("event", "create");
        params.put("core", x5Core ? "x5" : "system");
        params.put("clazz", getClass().getName());
        WDWebX5.getInstance().traceWebView(params);
    }

    /**
     * JavaScript (the bridge and the pages need it), DOM storage and databases, wide view port,
     * windows opened by script (the chrome client loads them in this view), file access off.
     */
    static void applyDefaultSettings(WebSettings settings) {
        if (settings == null) {
            return;
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }

    public void setBlankPageMonitor(ExceptionsMonitor monitor) {
        this.mBlankPageMonitor = monitor;
    }

    public ExceptionsMonitor getBlankPageMonitor() {
        return mBlankPageMonitor;
    }

    /**
     * Hands a blank screen the core detected to the monitor, if one is set.
     */
    public void notifyBlankScreen(String url, int status) {
        ExceptionsMonitor monitor = mBlankPageMonitor;
        if (monitor != null && !mDestroyed) {
            monitor.onBlankScreen(url, status);
        }
    }

    public boolean hasDestroyed() {
        return mDestroyed;
    }

    /**
     * True when this view runs on the system core (the X5 core is not loaded).
     */
    public boolean isSystemCore() {
        return getX5WebViewExtension() == null;
    }

    /**
     * Makes the view reusable (WebViewPool): stops the page, drops the clients, listeners, JS
     * interfaces and monitor a creator installed, restores the default settings and clears the
     * history.
     */
    public void resetConfig() {
        if (mDestroyed) {
            return;
        }
        stopLoading();
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        setOnLongClickListener(null);
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            }
        });
        removeJavascriptInterface("WDJSInterface");
        removeJavascriptInterface("_VideoEnabledWebView");
        mBlankPageMonitor = null;
        applyDefaultSettings(getSettings());
        loadUrl("about:blank");
        clearHistory();
    }

    /**
     * Detaches the view, stops it and destroys it once; later calls do nothing.
     */
    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        mBlankPageMonitor = null;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        stopLoading();
        removeJavascriptInterface("WDJSInterface");
        removeJavascriptInterface("_VideoEnabledWebView");
        clearHistory();
        removeAllViews();
        super.destroy();
    }
}
