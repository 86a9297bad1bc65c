package com.qualator.lib.webview.cookie;

import android.text.TextUtils;

import com.tencent.smtt.sdk.CookieManager;
import com.qualator.lib.webview.WDWebX5;

import java.util.HashMap;
import java.util.Map;

/**
 * Cookie reads and writes of the web views (the X5 store, which is the system store on the system
 * core; writes also go to the system store once X5 finished init, through CookieManagerCompat).
 * The first read that finds no cookie asks the grow callback to load the app's cookies, once.
 */
public class WDCookieManager {

    private static volatile WDCookieManager sInstance;

    private volatile GrowCookiesCallback mGrowCookiesCallback;
    private volatile boolean mCookiesGrown;

    private WDCookieManager() {
    }

    public static WDCookieManager getInstance() {
        if (sInstance == null) {
            synchronized (WDCookieManager.class) {
                if (sInstance == null) {
                    sInstance = new WDCookieManager();
                }
            }
        }
        return sInstance;
    }

    public void setGrowCookieCallback(GrowCookiesCallback callback) {
        this.mGrowCookiesCallback = callback;
        this.mCookiesGrown = false;
    }

    /**
     * The cookie string for the url ("a=1; b=2"), or null/empty when there is none.
     */
    public String getCookie(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String cookie = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookie) && growCookies(url)) {
            cookie = CookieManager.getInstance().getCookie(url);
        }
        return cookie;
    }

    /**
     * Sets one cookie (a Set-Cookie style string) for the url and flushes the store.
     */
    public void setCookies(String url, String cookie) {
        if (TextUtils.isEmpty(url) || cookie == null) {
            return;
        }
        CookieManagerCompat compat = CookieManagerCompat.getInstance();
        compat.setAcceptCookie(true);
        compat.setCookie(url, cookie);
        CookieManager.getInstance().flush();
    }

    public void removeExpiredCookie() {
        CookieManager.getInstance().removeExpiredCookie();
    }

    private boolean growCookies(String url) {
        GrowCookiesCallback callback = mGrowCookiesCallback;
        if (callback == null || mCookiesGrown) {
            return false;
        }
        mCookiesGrown = true;
        callback.loadCookieLazy();
        Map<String, String> params = new HashMap<>();
        params.put("event", "loadCookieLazy");
        params.put("url", url);
        WDWebX5.getInstance().traceCookieHook(params);
        return true;
    }
}
