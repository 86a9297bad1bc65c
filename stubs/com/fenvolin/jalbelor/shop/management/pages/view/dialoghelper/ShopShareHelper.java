// Stand-in for the shop module's "share my shop" sheet: a BottomSheetShareDialog sharing the shop's name,
// note, logo and link.
package com.fenvolin.jalbelor.shop.management.pages.view.dialoghelper;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvolin.jalbelor.share.api.IShareService;
import com.fenvolin.jalbelor.share.model.ShareInfo;
import com.fenvolin.jalbelor.share.model.ShareItem;
import com.fenvolin.jalbelor.share.model.ShareType;
import com.fenvolin.jalbelor.share.widget.ShareLayout;
import com.fenvolin.jalbelor.share.widget.bottomsheet.BottomSheetShareDialog;

public class ShopShareHelper {

    private static final String SRC = "shop";

    private final Activity activity;
    private final ShopInfo shopInfo;

    public ShopShareHelper(Activity activity, com.fenvolin.jalbelor.shop.management.model.ShopInfo shopInfo) {
        this.activity = activity;
        this.shopInfo = shopInfo == null ? null : new ShopInfo(shopInfo);
    }

    /** Without shop info there is nothing to share: a toast says so. */
    public void showDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (shopInfo == null || TextUtils.isEmpty(shopInfo.url)) {
            Toast.makeText(activity, "没有店铺信息", Toast.LENGTH_SHORT).show();
            return;
        }
        new BottomSheetShareDialog.Builder(activity, SRC)
                .addItemView(new BottomSheetShareDialog.ShareLayoutItemView(SRC,
                        new ShareType[]{ShareType.WECHAT, ShareType.MOMENT, ShareType.QQ, ShareType.QZONE,
                                ShareType.WEIBO, ShareType.COPY_LINK, ShareType.OTHER}) {
                    @Override
                    public void onItemClick(BottomSheetShareDialog dialog, ShareLayout layout, int position,
                                            ShareItem shareItem, IShareService shareService) {
                        share(shareItem.getShareType(), shareService);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share(ShareType type, IShareService shareService) {
        try {
            ShareInfo info = ShareInfo.newBuilder(shopInfo.name, shopInfo.note, shopInfo.logo, SRC)
                    .setJumpUrl(shopInfo.url).build(type);
            if (shareService != null) {
                shareService.share(activity, info);
            }
        } catch (Exception e) {
            android.util.Log.w("ShopShareHelper", "share failed", e);
        }
    }

    private static class ShopInfo {
        final String name;
        final String note;
        final String logo;
        final String url;

        ShopInfo(com.fenvolin.jalbelor.shop.management.model.ShopInfo info) {
            name = info.getShopName();
            note = info.getNote();
            logo = info.getLogo();
            url = info.getShopUrl();
        }
    }
}
