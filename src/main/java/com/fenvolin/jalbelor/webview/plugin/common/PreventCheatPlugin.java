/*
 * Handles preventCheat by writing a boolean flag to preferences for the current account and then
 * closing the hosting activity. The flag's key combines the shop id and user id, both read from
 * the account module's shared storage.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description  H5防作弊回退插件
 *
 */
public class PreventCheatPlugin extends BasePlugin{

    public PreventCheatPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        list.add("preventCheat");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // Both ids default to an empty string when absent, so with neither stored the key ends in
        // two bare underscores.
        String userId = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_userId","");
        String shopId = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_shopId","");

        // Key example: shopId 12 and userId 34 give sp_key_PreventCheat_Flag_12_34. The flag is
        // written before finish, and the callback is never answered.
        WDPreferenceUtils.saveBoolean(Framework.appContext(), "sp_key_PreventCheat_Flag_"+shopId+"_"+userId, true);
        getActivity().finish();
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
