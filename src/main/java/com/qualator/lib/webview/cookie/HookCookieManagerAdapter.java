/*
 * Replaces the system CookieManager with a subclass that forwards to the wrapped original. It also
 * drives the X5 cookie manager whenever WDWebX5 reports that X5 has finished initializing. Writes
 * and removals go to X5 first and then to the original. getCookie prefers a non-empty X5 value and
 * otherwise asks the original, while hasCookies answers from X5 alone once X5 has started.
 * Callback-style X5 calls receive the caller's callback wrapped in ValueCallbackConvert. The init
 * check runs again on every call, so behaviour switches as soon as X5 finishes.
 */
package com.qualator.lib.webview.cookie;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.qualator.lib.webview.WDWebX5;

import java.lang.reflect.Method;

/**
 * 描述：代理系统CookieManager，X5初始化完成后同时操作X5的cookie
 */

public class HookCookieManagerAdapter extends CookieManager {
    private static final String TAG = "HookCookieManager";
    /**
     * The wrapped system manager. When it is null, every forward does nothing and every query
     * returns false or an empty string.
     */
    private CookieManager mOriginCookieManager;

    public HookCookieManagerAdapter(CookieManager originCookieManager) {
        mOriginCookieManager = originCookieManager;
    }

    @Override
    public void setAcceptCookie(boolean accept) {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().setAcceptCookie(accept);
        }
        if (null != mOriginCookieManager) {
            mOriginCookieManager.setAcceptCookie(accept);
        }
    }

    @Override
    public boolean acceptCookie() {
        if (null != mOriginCookieManager) {
            return mOriginCookieManager.acceptCookie();
        }
        return false;
    }

    @Override
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        // The third-party cookie API exists only from API 21, so older devices neither forward nor
        // report acceptance; X5 is not consulted in either method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != mOriginCookieManager) {
                mOriginCookieManager.setAcceptThirdPartyCookies(webView, accept);
            }
        }
    }

    @Override
    public boolean acceptThirdPartyCookies(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != mOriginCookieManager) {
                return mOriginCookieManager.acceptThirdPartyCookies(webView);
            }
        }
        return false;
    }

    @Override
    public void setCookie(String url, String value) {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().setCookie(url, value);
        }
        if (null != mOriginCookieManager) {
            mOriginCookieManager.setCookie(url, value);
        }
        Log.e(TAG, "setCookie from hook cookieManagerAdapter");
    }

    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().setCookie(url, value, new ValueCallbackConvert(callback));
        }
        if (null != mOriginCookieManager) {
            // The callback is answered by X5 once it has started, else by the original.
            mOriginCookieManager.setCookie(url, value, WDWebX5.getInstance().isX5FinishInit() ? null : callback);
        }
        Log.e(TAG, "setCookie from hook cookieManagerAdapter");
    }

    @Override
    public String getCookie(String url) {
        // A null or empty X5 result falls through to the original, so a cookie held only in the
        // system store is still found.
        if (WDWebX5.getInstance().isX5FinishInit()) {
            String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                return cookie;
            }
        }
        if (null != mOriginCookieManager) {
            return mOriginCookieManager.getCookie(url);
        }
        // This log line is reached only when there is no original manager.
        Log.e(TAG, "getCookie from hook cookieManagerAdapter");
        return "";
    }

    @Override
    public String getCookie(String url, boolean privateBrowsing) {
        // The privateBrowsing flag is ignored, and both overloads read the same stores.
        return getCookie(url);
    }

    @Override
    public void removeSessionCookie() {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeSessionCookie();
        }
        if (null != mOriginCookieManager) {
            mOriginCookieManager.removeSessionCookie();
        }
    }

    @Override
    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        // Unlike setCookie with a callback, both stores receive the callback here, so once X5 has
        // started on API 21 or later the same callback can be called twice.
        if (WDWebX5.getInstance().isX5FinishInit()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeSessionCookies(new ValueCallbackConvert(callback));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != mOriginCookieManager) {
                mOriginCookieManager.removeSessionCookies(callback);
            }
        }
    }

    @Override
    public void removeAllCookie() {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
        }
        if (null != mOriginCookieManager) {
            mOriginCookieManager.removeAllCookie();
        }
    }

    @Override
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(new ValueCallbackConvert(callback));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != mOriginCookieManager) {
                mOriginCookieManager.removeAllCookies(callback);
            }
        }
    }

    @Override
    public boolean hasCookies() {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            // Once X5 has started, its answer is returned even when it is false, and the original
            // store is not checked.
            return com.tencent.smtt.sdk.CookieManager.getInstance().hasCookies();
        }
        if (null != mOriginCookieManager) {
            return mOriginCookieManager.hasCookies();
        }
        return false;
    }

    @Override
    public boolean hasCookies(boolean privateBrowsing) {
        return hasCookies();
    }

    @Override
    public void removeExpiredCookie() {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            // Expired X5 cookies are cleared through WDCookieManager rather than by calling the X5
            // manager directly.
            WDCookieManager.getInstance().removeExpiredCookie();
        }
        if (null != mOriginCookieManager) {
            mOriginCookieManager.removeExpiredCookie();
        }
    }

    @Override
    public void flush() {
        if (WDWebX5.getInstance().isX5FinishInit()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().flush();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (null != mOriginCookieManager) {
                mOriginCookieManager.flush();
            }
        }
    }

    @Override
    protected boolean allowFileSchemeCookiesImpl() {
        // From another package, protected members of CookieManager can only be called on
        // references of this subclass's own type. The original's implementation is therefore
        // reached by reflection with access forced, and any reflective failure leaves the result
        // false.
        if (null == mOriginCookieManager) {
            return false;
        }
        Boolean allowFileSchemeCookies = false;
        try {
            Method aMethod = CookieManager.class.getDeclaredMethod("allowFileSchemeCookiesImpl");
            aMethod.setAccessible(true);
            allowFileSchemeCookies = (Boolean) aMethod.invoke(mOriginCookieManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allowFileSchemeCookies;
    }

    @Override
    protected void setAcceptFileSchemeCookiesImpl(boolean accept) {
        if (null == mOriginCookieManager) {
            return;
        }
        try {
            // Uses the same reflective route as allowFileSchemeCookiesImpl; a failure is only
            // printed and leaves the original unchanged.
            Method aMethod = CookieManager.class.getDeclaredMethod("setAcceptFileSchemeCookiesImpl", boolean.class);
            aMethod.setAccessible(true);
            aMethod.invoke(mOriginCookieManager, accept);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getMethod finds only public methods, so this looks for a public flushCookieStore on the
     * original's runtime class; if none exists, the exception is printed and nothing is flushed.
     */
    protected void flushCookieStore() {
        if (null == mOriginCookieManager) {
            return;
        }
        try {
            Method aMethod = mOriginCookieManager.getClass().getMethod("flushCookieStore");
            aMethod.setAccessible(true);
            aMethod.invoke(mOriginCookieManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts an X5 callback to the system ValueCallback interface, so callers written against the
     * platform type receive X5 results; a null wrapped callback makes onReceiveValue do nothing.
     */
    public class ValueCallbackConvert implements com.tencent.smtt.sdk.ValueCallback<Boolean> {
        private ValueCallback<Boolean> mValueCallback;

        public ValueCallbackConvert(ValueCallback<Boolean> callback) {
            mValueCallback = callback;
        }

        @Override
        public void onReceiveValue(Boolean aBoolean) {
            if (null != mValueCallback) {
                mValueCallback.onReceiveValue(aBoolean);
            }
        }
    }

}
