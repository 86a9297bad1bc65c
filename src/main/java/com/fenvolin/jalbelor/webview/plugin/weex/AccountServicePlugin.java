/*
 * Answers web-page bridge calls in the "service" module about the signed-in account.
 * getAccountInfo reads the account service and the account module's shared storage and replies at
 * once. getSubAccountInfo asks the sub-account service for its list and replies later, from that
 * request's callback. Replies are sent through the caller's ICallback onSuccess even when the
 * request fails; a "status" field tells success from failure.
 */
package com.fenvolin.jalbelor.webview.plugin.weex;

import android.app.Activity;

import com.fenvolin.jalbelor.account.api.IUnitAccountService;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.fenvolin.jalbelor.subaccount.api.IUnitSubAccountService;
import com.fenvolin.jalbelor.subaccount.ui.model.SubAccountInfo;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountServicePlugin extends BasePlugin {
    public AccountServicePlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("isSubAccount");
        list.add("getAccountInfo");
        list.add("getSubAccountInfo");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject data, final ICallback callback) {
        if ("isSubAccount".equals(identifier)) {
            // registered, but nothing is done for it
        } else if ("getAccountInfo".equals(identifier)) {
            // A JSONException keeps whatever fields were already put, and that partly filled
            // object is still sent below.
            JSONObject json = new JSONObject();
            try {
            	// The account service is looked up again for each field rather than being kept in
            	// a local.
            	json.put("isSubAccount", ((IUnitAccountService)Framework.service("unitAccount_service")).isSubAccount());
                // Missing storage entries come back as empty strings, so userId and shopId are
                // present even for an unsaved account.
                json.put("userId", SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_userId", ""));
                json.put("shopId", SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_shopId", ""));
                json.put("userType", ((IUnitAccountService)Framework.service("unitAccount_service")).getUserType());
            } catch (JSONException e) {
            }
            
            if(callback != null){
            	callback.onSuccess(json);
            }
            
        } else if ("getSubAccountInfo".equals(identifier)){
        	IUnitSubAccountService service = Framework.service("unitSubAccount_service");
        	
        	// handle returns before the list arrives; the page is answered only from one of the
        	// two callback methods below.
        	service.requestSubAccountList(new Callback.DefaultCommonCallback<ArrayList<SubAccountInfo>>(){

				@Override
				public void onSuccess(ArrayList<SubAccountInfo> result) {
					JSONObject jsonObject = new JSONObject();
					try {

						// isFirstCreate is true when the list is null or empty: zero sub-accounts
						// gives true, and one or more gives false.
						if(result != null && result.size() != 0){
							jsonObject.put("isFirstCreate", false);
						}else{
							jsonObject.put("isFirstCreate", true);
						}
						
						if(callback != null){
							// status is added only when there is a callback to receive the object.
							jsonObject.put("status","success");
							callback.onSuccess(jsonObject);
						}
					} catch (JSONException e) {
						callback.onSuccess(new JSONObject());
					}
				}

				@Override
				public void onFail(IRequestError error) {
					if(callback != null){
						try {
							JSONObject jsonObject = new JSONObject();
							// A failed request still goes through onSuccess. The page can tell it
							// apart only by status "fail" and by isFirstCreate being absent.
							jsonObject.put("status","fail");
							callback.onSuccess(jsonObject);
						} catch (JSONException e) {
						}

					}
					
				}
            	
            }
            );
        }
    }

    @Override
    public String module() {
        // The other plugins in this package return the same module name.
        return "service";
    }

}
