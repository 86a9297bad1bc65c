// Stand-in for the verification module's service: POST <base_url>/verification/getVerifyInfo/1.0 {"userId":..}
// answers a Verification; the certification page is the setting {"h5":{"url":{"member_certify_url":..}}}.
package com.fenvolin.jalbelor.verification;

import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.network.ApiExecManager;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.shop.management.model.Verification;
import com.fenvolin.jalbelor.verification.api.IVerificationService;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.qualator.framework.Framework;

import java.util.HashMap;
import java.util.Map;

public class VerificationServiceImpl implements IVerificationService {

    public VerificationServiceImpl() {
    }

    @Override
    public void requestVerificationInfo(Callback.CommonCallback<Verification> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT)
                .getString("sp_key_unit_account_userId", ""));
        ApiExecManager.getInstance().asyncThorRequest("verification", "getVerifyInfo", "1.0", params, Verification.class, callback);
    }

    @Override
    public String getMemberCertifyUrl() {
        String url = AppConfigAgent.getConfigParams(Framework.appContext(), new String[]{"h5", "url", "member_certify_url"});
        return url == null ? "" : url;
    }
}
