/*
 * Fetches the current shop's info from the shop manager service and passes it to the page. A
 * successful response is parsed and wrapped under "result". A failed request is parsed from the
 * error's full result and wrapped under "status", but it is still delivered through onSuccess, so
 * the page tells the two apart by key. Only text that cannot be parsed ends in onFail, and a
 * cancelled request is forwarded as onCancel.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;

import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.fenvolin.jalbelor.shop.management.api.IShopManagerService;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Export
public class ShopInfoPlugin extends BasePlugin {

    public ShopInfoPlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        List<String> actions = new ArrayList<>();
        actions.add("SMGetShopInfoService");//获取店铺信息
        return actions;
    }

    @Override
    public void handle(String action, JSONObject params, final ICallback callback) {
        // action and params are not read; every call fetches the same shop info.
        IShopManagerService shopManagerService = Framework.service("ShopManagerService");
        shopManagerService.requestShopInfoForSevice(new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObj = new JSONObject();
                    // The response must be a JSON object; anything else ends in onFail with
                    // "result exception".
                    resultObj.put("result", new JSONObject(result));

                    callback.onSuccess(resultObj);
                } catch (JSONException e) {
                    WDBusinessUtils.dealWithException(e);
                    callback.onFail("result exception");
                }

            }

            @Override
            public void onFail(IRequestError requestError) {

                try {
                    JSONObject statusObj = new JSONObject();
                    // The error's full result is parsed the same way. The broad catch also covers
                    // any runtime exception here and replies "request failed".
                    statusObj.put("status", new JSONObject(requestError.getALLResult()));

                    callback.onSuccess(statusObj);
                }
                catch (Exception e) {
                    WDBusinessUtils.dealWithException(e);
                    callback.onFail("request failed");
                }

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
