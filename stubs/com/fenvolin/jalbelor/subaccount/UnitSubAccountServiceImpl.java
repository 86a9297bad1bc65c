// Stand-in for the sub-account module's service: the list comes from POST <base_url>/subaccount/list/1.0
// {"userId":..} whose result is a JSON array of SubAccountInfo.
package com.fenvolin.jalbelor.subaccount;

import com.alibaba.fastjson.TypeReference;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.network.ApiExecManager;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.subaccount.api.IUnitSubAccountService;
import com.fenvolin.jalbelor.subaccount.ui.model.SubAccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnitSubAccountServiceImpl implements IUnitSubAccountService {

    public UnitSubAccountServiceImpl() {
    }

    @Override
    public void requestSubAccountList(Callback.CommonCallback<ArrayList<SubAccountInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT)
                .getString("sp_key_unit_account_userId", ""));
        ApiExecManager.getInstance().asyncThorRequest("subaccount", "list", "1.0", params,
                new TypeReference<ArrayList<SubAccountInfo>>() {}.getType(), callback);
    }
}
