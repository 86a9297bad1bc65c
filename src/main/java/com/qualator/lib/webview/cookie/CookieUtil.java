/*
 * Reads a separate login module's account state through reflection, using class and method names
 * held as strings, and uses it to restore missing web cookies. isLogin, getLoginToken and
 * getLoginUID each look up the helper class and call its static methods, and they turn any failure
 * into a default value. checkCookie gets the login info's cookie JSON. For each entry whose name
 * is not yet in WDCookieManager's cookie string for its domain, it builds a Set-Cookie style
 * string with getCookieFormat and writes it back.
 */
package com.qualator.lib.webview.cookie;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookieUtil {
    /**
     * 关于Cookie中的常数定义
     */
    public static final String COOKIE_LOGIN_TOKEN = "login_token";
    public static final String COOKIE_UID = "uid";
    public static final String COOKIE_IS_LOGIN = "is_login";
    private static String mACHelperClazzString = "com.jalnelix.android.lib.wdaccount.export.ACHelper";
    private static String mACLoginInfoClazzString = "com.jalnelix.android.lib.wdaccount.core.model.ACLoginInfo";

    /**
     * 通过反射调用ACHelper.isLogin判断是否已登录
     */
    public static boolean isLogin() {
        try {
            // A missing class or method, or a call that throws, ends in the catch and gives false;
            // a null or false result also gives false.
            Class<?> aClass = Class.forName(mACHelperClazzString);
            Method isLogin = aClass.getDeclaredMethod("isLogin");
            if (isLogin != null) {
                Boolean result = (Boolean) isLogin.invoke(null);
                if (result != null && result) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过ACHelper的方式去获取到ACLoginInfo的信息
     * 为防止Cookie没有正常注入，手动调用注入Cookie
     */
    public static void checkCookie() {
        try {
            Class<?> aClass = Class.forName(mACHelperClazzString);
            Method loadLoginInfo = aClass.getDeclaredMethod("loadLoginInfo");
            // loadLoginInfo is invoked with a null receiver because it is static, and its result
            // is the receiver for getCookie. The cookie string must be JSON array text, or the
            // JSONArray constructor throws and nothing is written.
            Object aclLoginInfo = loadLoginInfo.invoke(null);
            Class<?> loginInfo = Class.forName(mACLoginInfoClazzString);
            Method getCookie = loginInfo.getDeclaredMethod("getCookie");
            String cookieStr = (String) getCookie.invoke(aclLoginInfo);
            checkCookie(new JSONArray(cookieStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized on the class lock, so the missing-check and the write for an entry cannot
     * interleave with another thread doing the same.
     */
    private synchronized static void checkCookie(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = null;
            try {
                object = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            String domain = object.optString("domain");
            String cookieValue = object.optString("value");
            String cacheValue = WDCookieManager.getInstance().getCookie(domain);
            String name = object.optString("name");
            // Present when the domain's cookie string holds a pair named name ("a=1; name=2").
            if (TextUtils.isEmpty(cacheValue) || !("; " + cacheValue).contains("; " + name + "=")) {
                WDCookieManager.getInstance().setCookies(domain, getCookieFormat(object, false));
            }
        }
    }

    /**
     * Missing ints default to 0 and missing booleans to false. For example, name uid, value 1,
     * domain .a.com, path /, maxAge 3600 and secure true give "uid=1; Domain=.a.com; Path=/;
     * Max-Age=3600; Secure; Version=0". With hasExpires true, Max-Age is replaced by an Expires
     * date one second in the past.
     */
    private static String getCookieFormat(JSONObject object, boolean hasExpires) {
        String name = object.optString("name");
        String value = object.optString("value");
        String domain = object.optString("domain");
        String path = object.optString("path");
        int maxAge = object.optInt("maxAge");
        boolean secure = object.optBoolean("secure");
        boolean httpOnly = object.optBoolean("httpOnly");
        int version = object.optInt("version");
        String cookieStr = name + "=" + value + "; Domain=" + domain + "; Path=" + path;
        if (!hasExpires) {
            cookieStr += "; Max-Age=" + String.valueOf(maxAge);
        } else {
            cookieStr += "; Expires=" + getExpires(-1);
        }
        if (secure) {
            cookieStr += "; Secure";
        }
        if (httpOnly) {
            cookieStr += "; HttpOnly";
        }
        // String.valueOf of an int is never empty, so Version is always appended, as Version=0
        // when the field is absent.
        if (!TextUtils.isEmpty(String.valueOf(version))) {
            cookieStr += "; Version=" + String.valueOf(version);
        }
        return cookieStr;
    }

    private static String getExpires(int seconds) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        // seconds = -1 puts the date one second before now. The US locale keeps day and month
        // names in English whatever the device language is.
        long millis = System.currentTimeMillis() + seconds * 1000;
        Date date = new Date(millis);
        return format.format(date);
    }

    /**
     * 获取当前Cookie中的登录token
     */
    public static String getLoginToken() {
        // A failed reflective lookup returns this empty string, but a null returned by
        // getLoginToken itself is passed on as null.
        String loginToken = "";
        try {
            Class<?> aClass = Class.forName(mACHelperClazzString);
            Method loadLoginInfo = aClass.getDeclaredMethod("loadLoginInfo");
            Object aclLoginInfo = loadLoginInfo.invoke(null);
            Class<?> loginInfo = Class.forName(mACLoginInfoClazzString);
            Method getLoginToken = loginInfo.getDeclaredMethod("getLoginToken");
            loginToken = (String) getLoginToken.invoke(aclLoginInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginToken;
    }

    /**
     * 获取当前的用户id
     */
    public static String getLoginUID() {
        String loginUid = "";
        try {
            Class<?> aClass = Class.forName(mACHelperClazzString);
            Method loadLoginInfo = aClass.getDeclaredMethod("loadLoginInfo");
            Object aclLoginInfo = loadLoginInfo.invoke(null);
            Class<?> loginInfo = Class.forName(mACLoginInfoClazzString);
            Method getUid = loginInfo.getDeclaredMethod("getUid");
            loginUid = (String) getUid.invoke(aclLoginInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginUid;
    }
}
