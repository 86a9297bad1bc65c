/*
 * Answers the "VFUserCertService" bridge call by asking the verification service for the user's
 * verification record and opening the page that fits its state. The call goes to the JS callback
 * only after that request completes. The callback gets an object with status 0 when a record came
 * back, or status 1 when the record was null or the request failed. An exception while reading the
 * record or building the reply becomes callback.onFail instead.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.os.Bundle;

import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.fenvolin.jalbelor.shop.management.model.Verification;
import com.fenvolin.jalbelor.verification.api.IVerificationService;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @description: 处理H5的实名认证请求
 */
@Export
public class UserCertPlugin extends BasePlugin {
    public UserCertPlugin(Activity context, CallbackManager manager) {
        super(context, manager);
    }

    @Override
    public String module(){
        return "service";
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<String>();
        identifiers.add("VFUserCertService");
        return identifiers;
    }

    @Override
    public void handle(String identifier, JSONObject params, final ICallback callback) {
        // The service is looked up by this exact string; the identifier and params are not used,
        // so every call takes the same path.
        final IVerificationService verificationService = Framework.service("VerificaitonService");
        verificationService.requestVerificationInfo(new Callback.CommonCallback<Verification>() {

            @Override
            public void onSuccess(Verification result) {
                try {
                    // Starts at 1 so that a null result skips all routing and still reports status
                    // 1.
                    int status = 1;
                    if (result!=null){
                        status = 0;
                        // If getVerify_detail() returns null this line throws, and the catch below
                        // turns it into onFail rather than a status reply.
                        String verfyStatus = Integer.toString(result.getVerify_detail().getStatus());
                        String certStatus = Integer.toString(result.getVerify_detail().getCert_status());
                        // Any verify status other than 1 opens the member certify web page
                        // whatever the cert status is. For example, verify 1 with cert 3 opens the
                        // commit page, verify 1 with cert 2 opens the info page, and verify 0
                        // opens the web page.
                        if (!"1".equals(verfyStatus)) {
                            // 没有实名认证去实名认证流程
                            Bundle bd = new Bundle();
                            bd.putString("title", "");
                            bd.putString("url", verificationService.getMemberCertifyUrl());
                            WDWebPageHelper.openWebPage(getActivity(), bd);
                        } else if ("3".equals(certStatus)) {
                            IBoostbusService boostbusService = Framework.service("boostbus_service");
                            boostbusService.openPage(getActivity(), "ACUserCredentCommitPage");
                        }else {
                            IBoostbusService boostbusService = Framework.service("boostbus_service");
                            boostbusService.openPage(getActivity(), "ACUserCredentInfoPage");
                        }
                    }

                    // Reached after routing, so a non-null record always replies {"status":0}.
                    JSONObject ret = new JSONObject();
                    ret.put("status", status);
                    callback.onSuccess(ret);
                } catch (Exception e) {
                    LOGGER.e("get user verification service handleInnerLink result exception", e);
                    callback.onFail("get user verification failed");
                }
            }

            @Override
            public void onFail(IRequestError error) {
                try {
                    JSONObject ret = new JSONObject();
                    // A failed request is still sent through onSuccess, with the same shape as a
                    // null record, so the page reads one status field in both cases.
                    ret.put("status", 1);
                    callback.onSuccess(ret);
                } catch (Exception e) {
                    LOGGER.e("get user verification service request failed", e);
                    callback.onFail("get user verification failed");
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onCancel() {
                // Cancellation is passed straight to the JS side with no status object.
                callback.onCancel();
            }

        });
    }
}
