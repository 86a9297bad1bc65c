package com.qualator.lib.webview.cookie;

/**
 * Loads the app's cookies (e.g. the sign-in cookies) into the web view cookie store on demand;
 * WDCookieManager calls it the first time a cookie read finds nothing.
 */
public interface GrowCookiesCallback {
    void loadCookieLazy();
}
