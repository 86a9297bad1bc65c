/*
 * Null-tolerant org.json readers: each returns a fallback, an empty string or a fresh empty
 * JSONObject, where a missing, null or unreadable value would otherwise throw.
 */
package com.fenvolin.jalbelor.webview.util;

import com.fenvolin.lib.log.Logger;

import org.json.JSONObject;

public class JsonUtils {
    private static final Logger logger = Logger.getLogger(JsonUtils.class.getSimpleName());
    public static String optString(JSONObject jsonObject, String name) {
        // [BdExceptionInspection]
        String result = "";
        try {
            if ((jsonObject != null) && jsonObject.has(name) && !jsonObject.isNull(name)) {
                result = jsonObject.getString(name);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static JSONObject optJSONObject(JSONObject jObject, String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (jObject != null && jObject.has(name)) {
                // A present value that is not an object, JSON null included, makes getJSONObject
                // throw, so the empty object made above is returned.
                jsonObject = jObject.getJSONObject(name);
            }
        } catch (Exception e) {
            // [BdExceptionInspection]
        }
        return jsonObject;
    }
}
