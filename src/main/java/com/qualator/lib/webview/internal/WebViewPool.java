/*
 * Keeps a process-wide, lazily created cache of WDWebView instances so pages can be shown without
 * building a view each time. initWebViewPool must supply the application context before createPool
 * or getWebView, since every view wraps it in a MutableContextWrapper. createPool fills the
 * available list only when the TBS core reports it is initialized. getWebView moves a pooled or
 * new view to the in-use list and points its context at the caller's Activity. resetWebView points
 * it back at the application context and then reuses or destroys it, while resetPool destroys all
 * of them.
 */
package com.qualator.lib.webview.internal;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.QbSdk;
import com.qualator.lib.webview.WDWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView的缓存池
 */

public class WebViewPool {

    private static WebViewPool sInstance;

    /**
     * Cap on views kept available, and the number createPool builds; for example, size 3 makes
     * createPool add three views.
     */
    private int mPoolSize = 1;
    private List<WDWebView> mAvailable;
    private List<WDWebView> mInUse;
    /**
     * Base context the wrappers fall back to when no Activity holds a view; null until
     * initWebViewPool runs.
     */
    private Context mAppContext;

    private WebViewPool() {
        mAvailable = new ArrayList<>();
        mInUse = new ArrayList<>();
    }

    /**
     * 获取实例
     *
     */
    public static WebViewPool getInstance() {
        //双重校验
        if (sInstance == null) {
            synchronized (WebViewPool.class) {
                if (sInstance == null) {
                    sInstance = new WebViewPool();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置池子大小
     *
     * @param size 池子大小
     */
    public void setMaxSize(int size) {
        this.mPoolSize = size;
    }

    /**
     * 初始化缓存池
     *
     * @param context 应用Context
     */
    public void initWebViewPool(Context context) {
        this.mAppContext = context;
    }

    /**
     * 创建WebView实例
     */
    public void createPool() {
        if (!QbSdk.isTbsCoreInited()) {
            return;
        }

        for (int i = 0; i < mPoolSize; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The mutable wrapper lets getWebView swap in an Activity later without rebuilding the
            // view.
            WDWebView webView = new WDWebView(new MutableContextWrapper(mAppContext));
            webView.setLayoutParams(layoutParams);
            mAvailable.add(webView);
        }
    }

    /**
     * 获取WebView，如果池子可用实例不足时，会直接new新的实例，请使用Activity作为Context创建
     *
     * @param topActivity 顶层Activity
     * @return WDWebView实例
     */
    public synchronized WDWebView getWebView(Activity topActivity) {
        WDWebView webView;
        // The cast below holds because both branches produce views built on a
        // MutableContextWrapper.
        if (mAvailable.size() > 0) {
            webView = mAvailable.get(0);
            mAvailable.remove(0);
        } else {
            // An empty pool never blocks; the extra view is tracked as in use like a pooled one.
            webView = new WDWebView(new MutableContextWrapper(mAppContext));
        }
        ((MutableContextWrapper) webView.getContext()).setBaseContext(topActivity);
        mInUse.add(webView);
        return webView;
    }

    /**
     * 重置WebView
     */
    public synchronized void resetWebView(WDWebView webView) {
        webView.resetConfig();
        ViewParent parent = webView.getParent();
        // Only a view still attached to a ViewGroup is detached and considered for reuse; any
        // other view is destroyed. Either way the pool lets go of it and of its Activity.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
            ((MutableContextWrapper) webView.getContext()).setBaseContext(mAppContext);
            // Rebinding to the application context first stops a kept view from holding the
            // Activity; with size 1 and one view already available, this one is destroyed instead.
            mInUse.remove(webView);
            //当可用实例少于池子大小，再把当前实例添加入可用集合，否则直接销毁，释放内存
            if (mAvailable.size() < mPoolSize)
                mAvailable.add(webView);
            else
                webView.destroy();
        } else {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(mAppContext);
            mInUse.remove(webView);
            webView.destroy();
        }
    }

    /**
     * 释放池子
     */
    public void resetPool() {
        // Destroys the pooled views and those handed out, then drops them.
        for (WDWebView webView : mAvailable) {
            webView.destroy();
        }
        for (WDWebView webView : mInUse) {
            webView.destroy();
        }
        // Clearing after destroy means later calls never hand out a destroyed view.
        mAvailable.clear();
        mInUse.clear();
    }

}
