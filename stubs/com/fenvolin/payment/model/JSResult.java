// Stand-in for the payment module's bridge answer: {"code":..,"message":..} plus the added arguments.
package com.fenvolin.payment.model;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSResult {
    private final String code;
    private final String message;
    private final Map<String, Object> arguments = new LinkedHashMap<>();

    public JSResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public JSResult addArgument(String key, Object value) {
        arguments.put(key, value);
        return this;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            for (Map.Entry<String, Object> e : arguments.entrySet()) {
                Object v = e.getValue();
                json.put(e.getKey(), v instanceof Map ? new JSONObject((Map<?, ?>) v) : v);
            }
        } catch (Exception ignored) {
        }
        return json;
    }
}
