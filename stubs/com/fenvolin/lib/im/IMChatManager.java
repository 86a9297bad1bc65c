// Stand-in for the IM library's chat manager: the uid exchange is POST <base_url>/im/exchangeUid/1.0
// {"id":..,"userType":"buyers"|"seller"} answering {"uid":<long>} (through ApiExecManager).
package com.fenvolin.lib.im;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.jalbelor.network.ApiExecManager;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;

import java.util.HashMap;
import java.util.Map;

public class IMChatManager {

    private static final IMChatManager INSTANCE = new IMChatManager();

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    /** The IM uid of a shop/user id; answered on the main thread. */
    public void exchangeUid(String id, IMConstants.LoginUserType userType,
                            final NetworkCallbackFactory.AbsRespLongCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("userType", userType == null ? "" : userType.value);
        ApiExecManager.getInstance().asyncThorRequest("im", "exchangeUid", "1.0", params, JSONObject.class,
                new Callback.DefaultCommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        Long uid = result == null ? null : result.getLong("uid");
                        if (uid == null) {
                            callback.onError(-1, "no uid in answer");
                        } else {
                            callback.onSuccess(uid);
                        }
                    }

                    @Override
                    public void onFail(IRequestError error) {
                        callback.onError(error.getErrorCode(), error.getErrorMsg());
                    }
                });
    }
}
