// Stand-in for the account module's service ("unitAccount_service"): reads the SharedStorage ACCOUNT store
// (sp_key_unit_account_isLogin, _token, _isSubAccount, _userType, _cookies); no sign-in server.
package com.fenvolin.jalbelor.account;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.jalbelor.account.api.IUnitAccountService;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.qualator.lib.webview.cookie.WDCookieManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitAccountServiceImpl implements IUnitAccountService {

    public static final String KEY_IS_LOGIN = "sp_key_unit_account_isLogin";
    public static final String KEY_TOKEN = "sp_key_unit_account_token";
    public static final String KEY_IS_SUB_ACCOUNT = "sp_key_unit_account_isSubAccount";
    public static final String KEY_USER_TYPE = "sp_key_unit_account_userType";
    /** JSON array of {"name","value","domain","path","maxAge","secure","httpOnly"}. */
    public static final String KEY_COOKIES = "sp_key_unit_account_cookies";

    public UnitAccountServiceImpl() {
    }

    private static SharedPreferences store() {
        return SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT);
    }

    /** A boolean stored as a boolean or as "true"/"1". */
    public static boolean flag(String key) {
        Object v = store().getAll().get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }

    public static String text(String key) {
        Object v = store().getAll().get(key);
        return v == null ? "" : v.toString();
    }

    public boolean isLogin() {
        return flag(KEY_IS_LOGIN);
    }

    @Override
    public boolean isSubAccount() {
        return flag(KEY_IS_SUB_ACCOUNT);
    }

    @Override
    public String getUserType() {
        return text(KEY_USER_TYPE);
    }

    /** No token server here: signed in with a token counts as a fresh token. */
    @Override
    public boolean refreshTokenSync() {
        return isLogin() && !TextUtils.isEmpty(text(KEY_TOKEN));
    }

    /** A URL of the cookie's domain (".example.com" -> "https://example.com"). */
    static String cookieUrl(String domain) {
        if (domain.startsWith("http://") || domain.startsWith("https://")) {
            return domain;
        }
        return "https://" + (domain.startsWith(".") ? domain.substring(1) : domain);
    }

    /** Writes the stored login cookies (signed in only); false when there are none. */
    @Override
    public boolean setCookies() {
        if (!isLogin()) {
            return false;
        }
        String stored = text(KEY_COOKIES);
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        int set = 0;
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.optJSONObject(i);
                if (c == null || TextUtils.isEmpty(c.optString("name")) || TextUtils.isEmpty(c.optString("domain"))) {
                    continue;
                }
                StringBuilder cookie = new StringBuilder(c.optString("name")).append('=').append(c.optString("value"))
                        .append("; Domain=").append(c.optString("domain"))
                        .append("; Path=").append(c.optString("path", "/"));
                if (c.has("maxAge")) {
                    cookie.append("; Max-Age=").append(c.optInt("maxAge"));
                }
                if (c.optBoolean("secure")) {
                    cookie.append("; Secure");
                }
                if (c.optBoolean("httpOnly")) {
                    cookie.append("; HttpOnly");
                }
                WDCookieManager.getInstance().setCookies(cookieUrl(c.optString("domain")), cookie.toString());
                set++;
            }
        } catch (Exception e) {
            android.util.Log.w("UnitAccount", "bad stored cookies", e);
            return false;
        }
        return set > 0;
    }
}
