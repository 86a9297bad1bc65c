// Stand-in for the shop module's shop info ({"shopId","shopName","logo","shopUrl","note"}).
package com.fenvolin.jalbelor.shop.management.model;

public class ShopInfo {
    public String shopId;
    public String shopName;
    public String logo;
    public String shopUrl;
    public String note;

    public String getShopId() { return shopId; }
    public String getShopName() { return shopName; }
    public String getLogo() { return logo; }
    public String getShopUrl() { return shopUrl; }
    public String getNote() { return note; }
}
