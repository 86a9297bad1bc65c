// Stand-in for the app network library's URL and connectivity helpers (over Uri and ConnectivityManager).
package com.fenvolin.jalbelor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.Map;

public class WDHttpUtils {

    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_OTHER = 4;

    public static NetworkInfo getNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvalid(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean hasNetWork(Context context) {
        return isNetworkAvalid(context);
    }

    /** 0 WIFI, 1 2G, 2 3G, 3 4G, 4 anything else (also no network). */
    public static int getNetworkType(Context context, NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return NETWORK_OTHER;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_OTHER;
        }
    }

    /** True for http: and https: URLs. */
    public static boolean isNetUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Adds key=value to the URL's query; a null/empty url or key leaves the url as it is. */
    public static String appendUrlParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value == null ? "" : value).build().toString();
    }

    /** The URL's query parameters (decoded) as strings; never null. */
    public static Bundle parseParamsFromUrlToBundle(String url) {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(url)) {
            return bundle;
        }
        try {
            Uri uri = Uri.parse(url);
            if (uri.isOpaque()) {
                int q = url.indexOf('?');
                if (q < 0) {
                    return bundle;
                }
                uri = Uri.parse("x://x/" + url.substring(q));
            }
            for (String name : uri.getQueryParameterNames()) {
                bundle.putString(name, uri.getQueryParameter(name));
            }
        } catch (Exception ignored) {
        }
        return bundle;
    }

    /** Strings, ints, longs, booleans and decimals keep their type; objects and arrays become JSON text. */
    public static Bundle parseJSONObjToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v == null) {
                bundle.putString(key, null);
            } else if (v instanceof String) {
                bundle.putString(key, (String) v);
            } else if (v instanceof Integer) {
                bundle.putInt(key, (Integer) v);
            } else if (v instanceof Long) {
                bundle.putLong(key, (Long) v);
            } else if (v instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) v);
            } else if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) {
                bundle.putDouble(key, ((Number) v).doubleValue());
            } else if (v instanceof JSONObject || v instanceof JSONArray) {
                bundle.putString(key, JSON.toJSONString(v));
            } else {
                bundle.putString(key, String.valueOf(v));
            }
        }
        return bundle;
    }

    /** URL-decodes as UTF-8; null stays null, an undecodable value is returned as it is. */
    public static String urlDecode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
