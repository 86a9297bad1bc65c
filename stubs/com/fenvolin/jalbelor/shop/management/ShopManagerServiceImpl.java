// Stand-in for the shop module's service: POST <base_url>/shop/getShopInfo/1.0 {"shopId":..}; the last
// answer (a ShopInfo object) is kept for getShopInfo, else the ACCOUNT store's shop id.
package com.fenvolin.jalbelor.shop.management;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.network.ApiExecManager;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.fenvolin.jalbelor.shop.management.api.IShopManagerService;
import com.fenvolin.jalbelor.shop.management.model.ShopInfo;

import java.util.HashMap;
import java.util.Map;

public class ShopManagerServiceImpl implements IShopManagerService {

    private volatile ShopInfo lastShopInfo;

    public ShopManagerServiceImpl() {
    }

    private static String shopId() {
        return SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getString("sp_key_unit_account_shopId", "");
    }

    @Override
    public ShopInfo getShopInfo() {
        ShopInfo info = lastShopInfo;
        if (info != null) {
            return info;
        }
        String id = shopId();
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        info = new ShopInfo();
        info.shopId = id;
        return info;
    }

    @Override
    public void requestShopInfoForSevice(final Callback.CommonCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", shopId());
        ApiExecManager.getInstance().asyncThorRequest("shop", "getShopInfo", "1.0", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            ShopInfo info = JSON.parseObject(result, ShopInfo.class);
                            if (info != null) {
                                lastShopInfo = info;
                            }
                        } catch (Exception ignored) {
                        }
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(IRequestError error) {
                        callback.onFail(error);
                    }

                    @Override
                    public void onFinished() {
                        callback.onFinished();
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }
                });
    }
}
