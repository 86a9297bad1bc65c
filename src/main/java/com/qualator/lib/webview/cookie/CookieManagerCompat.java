/*
 * Mirrors cookie writes and removals into two stores: the X5 cookie manager, which is always
 * called, and the system CookieManager, which is called only while it is held. The constructor
 * runs once, through the double-checked getInstance, and keeps the system manager only if X5 had
 * finished initializing at that point. Each later getInstance call drops the system manager
 * whenever X5 reports it has not finished, and nothing assigns it again, so from then on calls
 * reach X5 alone.
 */
package com.qualator.lib.webview.cookie;

import android.webkit.CookieManager;

import com.qualator.lib.webview.WDWebX5;

/**
 * 描述：cookie读写，同时进行系统cookie和x5的cookie读写
 */
public class CookieManagerCompat {
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static CookieManagerCompat mInstance;
    private static CookieManager mSystemCookieManager;
    private static com.tencent.smtt.sdk.CookieManager mX5CookieManager;

    private CookieManagerCompat() {
        mX5CookieManager = com.tencent.smtt.sdk.CookieManager.getInstance();
        if (WDWebX5.getInstance().isX5FinishInit()) {
            mSystemCookieManager = CookieManager.getInstance();
        }
    }

    public static CookieManagerCompat getInstance() {
        if (mInstance == null) {
            synchronized (CookieManagerCompat.class) {
                if (mInstance == null) {
                    mInstance = new CookieManagerCompat();
                }
            }
        }
        if (!WDWebX5.getInstance().isX5FinishInit()) {
            mSystemCookieManager = null;
        }
        return mInstance;
    }

    public void setAcceptCookie(boolean accept) {
        mX5CookieManager.setAcceptCookie(accept);
        if (null != mSystemCookieManager) {
            mSystemCookieManager.setAcceptCookie(accept);
        }
    }

    public void setCookie(String url, String value) {
        mX5CookieManager.setCookie(url, value);
        if (null != mSystemCookieManager) {
            mSystemCookieManager.setCookie(url, value);
        }
    }


    public void removeSessionCookie() {
        mX5CookieManager.removeSessionCookie();
        if (null != mSystemCookieManager) {
            mSystemCookieManager.removeSessionCookie();
        }
    }

    public void removeAllCookie() {
        mX5CookieManager.removeAllCookie();
        if (null != mSystemCookieManager) {
            mSystemCookieManager.removeAllCookie();
        }
    }

    public void removeExpiredCookie() {
        mX5CookieManager.removeExpiredCookie();
        if (null != mSystemCookieManager) {
            mSystemCookieManager.removeExpiredCookie();
        }
    }


}
