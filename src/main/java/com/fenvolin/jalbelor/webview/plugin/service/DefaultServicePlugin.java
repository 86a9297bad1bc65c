/*
 * Forwards web-page service calls to the boostbus service and passes its reply back to the page's
 * callback. handle stores the callback under a string id, converts the JSON params into a Bundle,
 * and passes the action name unchanged along with that id. The boostbus callbacks later look up
 * the page callback by that id, remove it and answer it.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Export
public class DefaultServicePlugin  extends BasePlugin{

    public DefaultServicePlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        // These are names only; handle forwards whichever action arrived straight to callService
        // without checking it against this list.
        List<String> actions = new ArrayList<>();
        actions.add("GoodsImageTextShareService");    //分享商品
        actions.add("GoodsShareService");    //分享商品
        actions.add("SUImUnreadCountService");   //获取未读数
        actions.add("ACLogoutService");   //登出
        return actions;
    }

    @Override
    public void handle(String action, JSONObject params, final ICallback callback) {
        // The callback's own string form becomes the id that callService echoes back, which is how
        // onSuccess and onError find it again in the shared callback store.
        final String callbackid = callback.toString();
        putCallback(callbackid, callback);

        // Stays null when the page sent no params, so callService then receives a null Bundle.
        Bundle args = null;
        if(params != null){
            // The params go through text because the Bundle helper takes a fastjson object, not an
            // org.json one.
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(params.toString());
            args = WDHttpUtils.parseJSONObjToBundle(jsonObject);
        }

        IBoostbusService iBoostbusService = Framework.service("boostbus_service");
        iBoostbusService.callService(action, args, callbackid, new IBoostbusService.JSBridgeCallback() {
            @Override
            public void onSuccess(String callbackid, String result) {
                JSONObject jsonObj = null;
                // An empty result, or one that fails to parse, is still reported as success, with
                // a null JSON object.
                if(!TextUtils.isEmpty(result)){
                    try {
                        jsonObj = new JSONObject(result);
                    } catch (Exception e) {
                        LOGGER.e("JSBridge call service onSuccess,but parse result exception, result:" + result, e);
                    }
                }
                // Removing the callback instead of reading it leaves the id unregistered after
                // this reply; a null return means nothing is registered under the id, and the
                // reply is dropped.
                ICallback theCallbak = removeCallback(callbackid);
                if (theCallbak != null) {
                    theCallbak.onSuccess(jsonObj);
                }
            }

            @Override
            public void onError(String callbackid, int code, String errorMessage) {
                ICallback theCallbak = removeCallback(callbackid);
                if (theCallbak != null) {
                    // The boostbus code and message are not forwarded; the page always gets the
                    // fixed text "service error".
                    theCallbak.onFail("service error");
                }
            }
        });
    }
}
