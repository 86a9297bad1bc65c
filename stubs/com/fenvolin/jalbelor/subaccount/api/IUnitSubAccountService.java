// Stand-in for the sub-account module's service ("unitSubAccount_service").
package com.fenvolin.jalbelor.subaccount.api;

import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.subaccount.ui.model.SubAccountInfo;

import java.util.ArrayList;

public interface IUnitSubAccountService {
    void requestSubAccountList(Callback.CommonCallback<ArrayList<SubAccountInfo>> callback);
}
