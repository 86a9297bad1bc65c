// Stand-in for the shop module's service ("ShopManagerService").
package com.fenvolin.jalbelor.shop.management.api;

import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.shop.management.model.ShopInfo;

public interface IShopManagerService {
    /** The signed-in seller's shop, or null when unknown. */
    ShopInfo getShopInfo();

    /** The shop info as the server answers it (the result's JSON text). */
    void requestShopInfoForSevice(Callback.CommonCallback<String> callback);
}
