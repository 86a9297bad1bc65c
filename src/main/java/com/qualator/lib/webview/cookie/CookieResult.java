/*
 * Holds one cookie row's fields and formats them as a cookie string paired with its domain.
 */
package com.qualator.lib.webview.cookie;

import java.io.Serializable;

public class CookieResult implements Serializable {

    public String domain;
    public String name;
    public String value;
    public String path;
    public String expires; // ExpiresUtc
    public boolean httpOnly = false;
    public boolean secure = false;

    /**
     * For name "sid", value "abc", path "/", expires "E" and secure set, the string is "sid=abc;
     * Path=/; Expires=E; Secure"; null fields print as "null".
     */
    public CookiePair getCookie() {
        StringBuilder sb = new StringBuilder();
        sb.append(name).append("=").append(value).append("; Path=").append(path)
                .append("; Expires=").append(expires);
        if (secure) {
            sb.append("; Secure");
        }
        if (httpOnly) {
            sb.append("; HttpOnly");
        }
        return new CookiePair(domain, sb.toString());
    }
}
