// Stand-in for the app's remote settings: a JSON settings store (set by tests/the start command) read by nested keys.
package com.fenvolin.lib.appconfig;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigAgent {
    private static JSONObject sConfig = new JSONObject();

    /** Replaces the whole settings store; null empties it. */
    public static synchronized void setConfig(JSONObject config) {
        sConfig = config == null ? new JSONObject() : config;
    }

    public static synchronized JSONObject getConfig() {
        return sConfig;
    }

    /** The value under the nested keys as text (objects and arrays as JSON), or null when absent. */
    public static synchronized String getConfigParams(Context context, String[] keys) {
        if (keys == null || keys.length == 0) {
            return null;
        }
        Object node = sConfig;
        for (String key : keys) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        if (node == null || node == JSONObject.NULL) {
            return null;
        }
        if (node instanceof JSONObject || node instanceof JSONArray) {
            return node.toString();
        }
        return String.valueOf(node);
    }

    /** Like {@link #getConfigParams}, with the caller's default when the setting is absent or empty. */
    public static String getConfigParamsByDefault(Context context, String defaultValue, String... keys) {
        String value = getConfigParams(context, keys);
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
