/*
 * Lets the page ask the account service to refresh the login token or to reset cookies. Both paths
 * call the service synchronously and answer the callback before handle returns: success carries
 * {"code":"0"}, and failure passes null to onFail. When setting cookies fails, a token refresh is
 * tried instead, and its outcome becomes the reply.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;

import com.fenvolin.jalbelor.account.api.IUnitAccountService;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Export
public class TokenCookiePlugin extends BasePlugin {

    public TokenCookiePlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        List<String> actions = new ArrayList<>();
        actions.add("ACRefreshTokenService");
        actions.add("ACUpdateCookieService");
        return actions;
    }

    @Override
    public void handle(String action, JSONObject params, final ICallback callback) {
        IUnitAccountService unitAccountService = Framework.service("unitAccount_service");
        if("ACRefreshTokenService".equals(action)){
            refreshToken(unitAccountService, callback);
        }else{
            updateCookie(unitAccountService, callback);
        }
    }

    private void refreshToken(IUnitAccountService unitAccountService, ICallback callback){
        if(unitAccountService.refreshTokenSync()){
            JSONObject result = new JSONObject();
            try {
                // The code is the string "0", not a number.
                result.put("code", "0");
            }catch (Exception e){
                WDBusinessUtils.dealWithException(e);
            }
            callback.onSuccess(result);
        }else {
            // No message is given on failure.
            callback.onFail(null);
        }
    }

    private void updateCookie(IUnitAccountService unitAccountService, ICallback callback){
        if(unitAccountService.setCookies()){
            JSONObject result = new JSONObject();
            try {
                result.put("code", "0");
            }catch (Exception e){
                WDBusinessUtils.dealWithException(e);
            }
            callback.onSuccess(result);
        }else {
            // The reply then reflects only the refresh: success if it worked, onFail(null)
            // otherwise.
            refreshToken(unitAccountService,callback);
        }
    }
}
