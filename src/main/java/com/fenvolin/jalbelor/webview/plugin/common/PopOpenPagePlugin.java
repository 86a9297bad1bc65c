/*
 * Answers the JS bridge call "popOpenPage" by opening another page through the boostbus service
 * and then finishing the current activity. The page name comes from params.page, and the nested
 * params.params object is converted into the Bundle of options. No callback is ever invoked, so
 * the page gets no reply.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PopOpenPagePlugin extends BasePlugin {

    public PopOpenPagePlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("popOpenPage");
        return list;
    }

    @Override
    public void handle(String method, JSONObject params, ICallback callback) {
        //调用boostbus openPage方法后关闭当前页面
        String page = params != null ? params.optString("page") : null;
        // With null params, both page and options become null and are passed on as such.
        JSONObject jb = params != null ? params.optJSONObject("params") : null;
        // The org.json object is re-parsed from its string as a fastjson object, because
        // parseJSONObjToBundle takes that type.
        Bundle options = params != null && jb != null ?
                WDHttpUtils.parseJSONObjToBundle(JSON.parseObject(jb.toString())) : null;
        IBoostbusService boostbusService = Framework.service("boostbus_service");
        boostbusService.openPage(getActivity(), page, options);
        // The current activity is finished only after openPage is called, so the new page is
        // launched from a live activity.
        getActivity().finish();
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
