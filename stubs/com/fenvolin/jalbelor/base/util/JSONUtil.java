// Stand-in for the app base's JSON helper: JSON object <-> Bundle (router extras travel as a Bundle).
package com.fenvolin.jalbelor.base.util;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

public class JSONUtil {

    /** Each value keeps its JSON type; nested objects and arrays go in as their JSON text. */
    public static Bundle parseJsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                bundle.putString(key, null);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof BigInteger) {
                bundle.putLong(key, ((BigInteger) value).longValue());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject || value instanceof JSONArray || value instanceof Map) {
                bundle.putString(key, JSON.toJSONString(value));
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    /** JSON object text of the bundle (nested bundles as objects); "" for a null or empty bundle. */
    public static String convertBundleToString(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return "";
        }
        return toJson(bundle).toJSONString();
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject(true);
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                json.put(key, toJson((Bundle) value));
            } else if (value instanceof CharSequence) {
                json.put(key, value.toString());
            } else if (value == null || value instanceof Number || value instanceof Boolean) {
                json.put(key, value);
            } else {
                json.put(key, JSON.toJSON(value));
            }
        }
        return json;
    }
}
