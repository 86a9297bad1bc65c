/*
 * Gathers key/value pairs into one JSONObject through chained put calls. build returns that same
 * live object, so a later put still changes what an earlier build returned.
 */
package com.fenvolin.jalbelor.webview.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息 JSON 构建器（getDeviceInfo 的返回数据）
 */
public class DeviceInfoBuilder {

    private final JSONObject info = new JSONObject();

    /**
     * 空 key 忽略；null 值写入空串
     */
    public DeviceInfoBuilder put(String key, Object value) {
        if (key == null || key.length() == 0) {
            return this;
        }
        try {
            info.put(key, value == null ? "" : value);
        } catch (JSONException ignore) {
        }
        return this;
    }

    public JSONObject build() {
        return info;
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
