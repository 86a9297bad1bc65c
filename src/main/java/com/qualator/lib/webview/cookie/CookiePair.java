package com.qualator.lib.webview.cookie;

import java.io.Serializable;

/**
 * One cookie of the web view store: its domain and its Set-Cookie style string.
 */
public class CookiePair implements Serializable {

    public final String domain;
    public final String cookie;

    public CookiePair(String domain, String cookie) {
        this.domain = domain;
        this.cookie = cookie;
    }

    public String getDomain() {
        return domain;
    }

    public String getCookie() {
        return cookie;
    }

    @Override
    public String toString() {
        return domain + ": " + cookie;
    }
}
