// Stand-in for the account library's login info, read from the SharedStorage ACCOUNT store.
package com.jalnelix.android.lib.wdaccount.core.model;

public class ACLoginInfo {
    private final String cookie;
    private final String loginToken;
    private final String uid;

    public ACLoginInfo(String cookie, String loginToken, String uid) {
        this.cookie = cookie;
        this.loginToken = loginToken;
        this.uid = uid;
    }

    /** JSON array text of {"name","value","domain","path","maxAge","secure","httpOnly","version"}. */
    public String getCookie() {
        return cookie;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getUid() {
        return uid;
    }
}
