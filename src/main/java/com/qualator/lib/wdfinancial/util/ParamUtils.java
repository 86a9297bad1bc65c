package com.qualator.lib.wdfinancial.util;

import org.json.JSONObject;

/**
 * Reads typed values from a JS call's params; a missing key or a value of another type gives the default.
 */
public class ParamUtils {

    public static int getInt(JSONObject params, String key) {
        return getInt(params, key, 0);
    }

    public static int getInt(JSONObject params, String key, int defaultValue) {
        if (params == null || !params.has(key)) {
            return defaultValue;
        }
        return params.optInt(key, defaultValue);
    }

    public static double getDouble(JSONObject params, String key, double defaultValue) {
        if (params == null || !params.has(key)) {
            return defaultValue;
        }
        double value = params.optDouble(key, defaultValue);
        return Double.isNaN(value) ? defaultValue : value;
    }
}
