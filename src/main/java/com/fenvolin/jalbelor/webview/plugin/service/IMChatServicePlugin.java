/*
 * Opens an IM chat screen for the page by sending a local broadcast with the chat action, carrying
 * imId, groupId and an isGroupChat flag taken from params. For a private chat the page may instead
 * give an id and a numeric type. Type 0 uses the id directly as the imId. Other types first
 * exchange the id for an IM uid through IMChatManager, and the broadcast is sent only once that
 * asynchronous call returns. Each path answers the page callback once: success with null after
 * broadcasting, or failure with the exchange error message.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.android.lib.wdutils.WDLocalBroadcastUitl;
import com.fenvolin.lib.im.IMChatManager;
import com.fenvolin.lib.im.IMConstants;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Export
public class IMChatServicePlugin extends BasePlugin {

    public IMChatServicePlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        List<String> actions = new ArrayList<>();
        actions.add("IMGroupChatService");  //群聊
        actions.add("IMChatService");     //私聊
        return actions;
    }

    @Override
    public void handle(String action, JSONObject params, final ICallback callback) {
        final Intent intent = new Intent();
        intent.setAction("qualator.im.intent.action.CHAT");
        intent.putExtra("imId", params.optString("imId"));
        intent.putExtra("groupId", params.optString("groupId"));
        // True for every action other than IMChatService, which among the listed identifiers means
        // IMGroupChatService.
        intent.putExtra("isGroupChat", "IMChatService".equals(action) ? false : true);

        if ("IMChatService".equals(action)){
            String id = params.optString("id");
            int type = params.optInt("type",-1);
            // Without both a non-empty id and a type, the imId read from params above is kept.
            if (!TextUtils.isEmpty(id) && type != -1){
                // Type 0 overwrites imId with the id and falls through to the common broadcast
                // below.
                if (type == 0){
                    //商家
                    intent.putExtra("imId", id);
                }else {
                    // Type 1 maps to buyers and any other type, e.g. 2, maps to sellers.
                    IMConstants.LoginUserType userType = (type == 1) ? IMConstants.LoginUserType.USER_TYPE_BUYERS : IMConstants.LoginUserType.USER_TYPE_SELLER;
                    IMChatManager.getInstance().exchangeUid(id, userType, new NetworkCallbackFactory.AbsRespLongCallback(){
                        @Override
                        public void onSuccess(Object result) {
                            // The response object is cast to Long and handed on as the exchanged
                            // uid.
                            onUidExchanged((Long) result);
                        }

                        public void onUidExchanged(Long uidResp) {
                            super.onSuccess(uidResp);
                            // This is the same intent built above, captured by the callback, so
                            // the exchanged uid replaces the imId already in it.
                            intent.putExtra("imId", String.valueOf(uidResp));
                            WDLocalBroadcastUitl.sendBroadcast(getActivity(), intent);
                            callback.onSuccess(null);
                        }

                        @Override
                        public void onError(int errorcode, String errormessage) {
                            super.onError(errorcode, errormessage);
                            // No broadcast is sent when the exchange fails.
                            callback.onFail(errormessage);
                        }
                    });
                    // Returns so the broadcast and success below are not sent before the uid
                    // exchange completes.
                    return;
                }
            }
        }else if ("IMGroupChatService".equals(action)){
            // A missing groupType is sent as -1.
            intent.putExtra("groupType", params.optInt("groupType", -1));
        }
        WDLocalBroadcastUitl.sendBroadcast(getActivity(), intent);
        callback.onSuccess(null);
    }
}
