/*
 * Builds a system WebView that starts with fixed container settings and tears itself down at most
 * once. A destroyed flag, read by hasDestroyed and notifyBlankScreen, turns later destroy calls
 * and blank-screen reports into no-ops, and destroy drops the blank page monitor.
 */
package com.qualator.lib.webview.system;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qualator.lib.webview.WDWebView;

/**
 * The system (android.webkit) web view with the container's default settings, a blank page
 * monitor and a destroyed flag, for hosts that must not use X5.
 */
public class SystemWebView extends WebView {

    /**
     * volatile, so hasDestroyed sees the latest value from any thread; it is set once and never
     * cleared.
     */
    private volatile boolean mDestroyed;
    private WDWebView.ExceptionsMonitor mBlankPageMonitor;

    public SystemWebView(Context context) {
        super(context);
        init();
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors run this, so inflated and code-made views get the same settings.
     */
    private void init() {
        WebSettings settings = getSettings();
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
        // Removes interfaces that some platform versions inject into pages; this is done before
        // any page loads.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    public void setBlankPageMonitor(WDWebView.ExceptionsMonitor monitor) {
        this.mBlankPageMonitor = monitor;
    }

    public WDWebView.ExceptionsMonitor getBlankPageMonitor() {
        return mBlankPageMonitor;
    }

    public void notifyBlankScreen(String url, int status) {
        // The field is read once, so a destroy that clears it between the check and the call
        // cannot cause a null dereference.
        WDWebView.ExceptionsMonitor monitor = mBlankPageMonitor;
        if (monitor != null && !mDestroyed) {
            monitor.onBlankScreen(url, status);
        }
    }

    public boolean hasDestroyed() {
        return mDestroyed;
    }

    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        // Set before the teardown steps, so a second call returns at once and blank-screen reports
        // stop.
        mDestroyed = true;
        mBlankPageMonitor = null;
        // The view leaves its parent first, so the parent no longer holds or draws a view that is
        // about to be destroyed.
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
