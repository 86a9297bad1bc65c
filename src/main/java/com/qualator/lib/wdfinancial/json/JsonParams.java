package com.qualator.lib.wdfinancial.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the fields of a JS answer and builds them into one JSONObject.
 */
public class JsonParams {

    private final JSONObject json = new JSONObject();

    public JsonParams put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // a NaN or infinite number is left out
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
