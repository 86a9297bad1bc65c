/*
 * Serves web-page bridge calls for shop features. It reads a nested app-config value, opens the
 * shop share dialog, and forwards four kinds of user-event reports to the statistics logger. Only
 * getAppConfig replies through the callback; the share and report branches act without answering.
 * A request with null data or an empty config key returns silently, without calling the callback.
 */
package com.fenvolin.jalbelor.webview.plugin.weex;

import android.app.Activity;
import android.text.TextUtils;

import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.jalbelor.base.util.EventId;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.shop.management.api.IShopManagerService;
import com.fenvolin.jalbelor.shop.management.model.ShopInfo;
import com.fenvolin.jalbelor.shop.management.pages.view.dialoghelper.ShopShareHelper;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopPlugin extends BasePlugin {
	/**
	 * Kept because both the config lookup and the share helper need the activity.
	 */
	private Activity activity;
	/**
	 * Created lazily on the first shareShop call and then reused, so it keeps the ShopInfo read on
	 * that first call.
	 */
	private ShopShareHelper shareHelper;
    public ShopPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
        this.activity = activity;
    }


    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("getAppConfig");
        list.add("shareShop");
        list.add("reportExposureEvent");
        list.add("reportClickEvent");
        list.add("sendBrowseEvent");
        list.add("reportLog");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject data, ICallback callback) {
        if ("getAppConfig".equals(identifier)) {
            if (data == null) return;
            String key = data.optString("key");
            if (TextUtils.isEmpty(key)) return;
            try {
                // The key is split on literal dots into a path, so "a.b.c" becomes ["a","b","c"].
                // The backslashes are needed because split takes a regex, where a bare dot matches
                // any character.
                String[] keys = key.split("\\.");
                String result = AppConfigAgent.getConfigParams(activity, keys);
                if (callback != null) {
                    JSONObject json = new JSONObject();
                    json.put("result", result);
                    callback.onSuccess(json);
                }
            } catch (Exception e) {
                // Any failure in the lookup or the reply is only printed, so the page gets no
                // callback in that case.
                e.printStackTrace();
            }
        } else if ("shareShop".equals(identifier)) {
        	// Shop info is fetched on every call, but only the first call's value reaches the
        	// helper.
        	ShopInfo info = ((IShopManagerService)Framework.service("ShopManagerService")).getShopInfo();
        	if(shareHelper == null){
        		shareHelper = new ShopShareHelper(activity, info);
        	}
        	
        	shareHelper.showDialog();
        	
        } else if("reportExposureEvent".equals(identifier)){
        	if(data == null) return;
        	// The three event branches differ only in event id. Each passes the same six fields,
        	// which optString turns into empty strings when absent, plus two false flags.
        	SendStatisticsLog.startSendUserLog(EventId.EVENT_2201, LogModule.WEEX,data.optString("doDes"),data.optString("dotype"),data.optString("doid"),data.optString("themeid"),data.optString("source"),data.optString("page"),false,false);
        } else if("reportClickEvent".equals(identifier)){
        	if(data == null) return;
        	SendStatisticsLog.startSendUserLog(EventId.EVENT_2101, LogModule.WEEX,data.optString("doDes"),data.optString("dotype"),data.optString("doid"),data.optString("themeid"),data.optString("source"),data.optString("page"),false,false);
        } else if("sendBrowseEvent".equals(identifier)){
        	if(data == null) return;
        	SendStatisticsLog.startSendUserLog(EventId.EVENT_2001, LogModule.WEEX,data.optString("doDes"),data.optString("dotype"),data.optString("doid"),data.optString("themeid"),data.optString("source"),data.optString("page"),false,false);
        } else if ("reportLog".equals(identifier) ) {
            if (data == null) return;
            // Unlike the event branches, this call uses the overload without an event id, a log
            // module or the page field.
            SendStatisticsLog.startSendUserLog(data.optString("doDes"), data.optString("dotype"), data.optString("doid"), data.optString("themeid"), data.optString("source"), false, false);
        }
    }

	@Override
	public String module() {
		return "service";
	}
}
