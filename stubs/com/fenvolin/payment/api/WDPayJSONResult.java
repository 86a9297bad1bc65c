// Stand-in for the payment module's JSON result of the pay SDK page (extra "result").
package com.fenvolin.payment.api;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class WDPayJSONResult implements Serializable {
    public String code;
    public String message;
    public String data;

    /** {"code":..,"message":..,"data":..} */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
