/*
 * Shows a three-button dialog for a reprinted diary, and each button first logs a user event
 * tagged with the diary id. One button just closes the dialog, one opens "MNListPage" through the
 * boostbus service, and one opens a bottom-sheet share picker. The constructor wires all
 * listeners, but only when the diary is non-null. A chosen share target reaches shareDiary, which
 * picks an image, trims title or description for that target, builds a ShareInfo and passes it to
 * the share service.
 */
package com.fenvolin.jalbelor.webview.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fenvolin.lib.design.widget.dialog.BaseDialog;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.share.api.IShareService;
import com.fenvolin.jalbelor.share.exception.ShareTypeFactoryException;
import com.fenvolin.jalbelor.share.exception.ShareTypeNotSupportedException;
import com.fenvolin.jalbelor.share.model.ShareInfo;
import com.fenvolin.jalbelor.share.model.ShareItem;
import com.fenvolin.jalbelor.share.model.ShareType;
import com.fenvolin.jalbelor.share.widget.ShareLayout;
import com.fenvolin.jalbelor.share.widget.bottomsheet.BottomSheetShareDialog;
import com.fenvolin.jalbelor.shop.management.api.IShopManagerService;
import com.fenvolin.jalbelor.shop.management.model.ShopInfo;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.model.ReprintDiaryResponse;
import com.qualator.framework.Framework;

import java.util.ArrayList;

public class ReprintDiaryDialog extends BaseDialog {

    /**
     * Kept for string lookups in the click logs and as the context handed to the share service.
     */
    private Context context;
    /**
     * Null until the share button is tapped; shareDiary dismisses it after sharing, so the picker
     * closes on every chosen item.
     */
    private BottomSheetShareDialog shareDialog;
    /**
     * Stays null when the constructor got a null diary, which is why shareDiary checks it first.
     */
    private ReprintDiaryResponse diary;
    private final String shareSource;

    public ReprintDiaryDialog(Context context, ReprintDiaryResponse diary, String shareSource) {
        super(context, com.fenvolin.jalbelor.R.style.myDialogTheme);
        this.context = context;
        // Never empty after this line: a null or "" source becomes "jsbridge".
        this.shareSource = TextUtils.isEmpty(shareSource) ? "jsbridge" : shareSource;
        this.setContentView(R.layout.webview_reprint_diary_dialog);

        // A null diary leaves the layout shown with no click listeners and without
        // cancel-on-outside-touch.
        if (diary == null) {
            return;
        }
        this.diary = diary;

        this.findViewById(R.id.reprint_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_022214, diary.getId(), null,
                        new String[]{context.getString(R.string.webview_diary_reprint_continue)});
                ReprintDiaryDialog.this.dismiss();
            }
        });

        this.findViewById(R.id.reprint_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_022214, diary.getId(), null,
                        new String[]{context.getString(R.string.webview_diary_reprint_check)});

                IBoostbusService boostbusService = Framework.service("boostbus_service");
                boostbusService.openPage(context, "MNListPage");
                ReprintDiaryDialog.this.dismiss();
            }
        });

        this.findViewById(R.id.reprint_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_022214, diary.getId(), null,
                        new String[]{context.getString(R.string.webview_diary_reprint_share)});
                // Offers six targets in the listed order, plus a Cancel button whose null listener
                // does nothing beyond the builder's default.
                shareDialog = new BottomSheetShareDialog.Builder(getContext(), ReprintDiaryDialog.this.shareSource)
                        .setNegativeButton("取消", null)
                        .addItemView(new BottomSheetShareDialog.ShareLayoutItemView(ReprintDiaryDialog.this.shareSource,
                                new ShareType[]{ShareType.MOMENT, ShareType.WECHAT, ShareType.QQ, ShareType.QZONE, ShareType.WEIBO, ShareType.OTHER}) {
                            @Override
                            public void onItemClick(BottomSheetShareDialog dialog, ShareLayout view, int position, ShareItem shareItem, IShareService shareService) {
                                super.onItemClick(dialog, view, position, shareItem, shareService);
                                // Inside these listeners shareSource resolves to the constructor
                                // parameter, not the field, so it may still be empty; shareDiary
                                // applies the same "jsbridge" default.
                                shareDiary(shareItem, shareService, shareSource);
                            }
                        })
                        .show();
                // This dialog closes as soon as the picker appears, but the item view still holds
                // this instance, so shareDiary runs later with its fields intact.
                ReprintDiaryDialog.this.dismiss();
            }
        });

        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // Any exception from showing, for example when the window can no longer be attached, goes
        // to WDBusinessUtils.dealWithException instead of reaching the caller.
        try {
            super.show();
        } catch (Exception e) {
            WDBusinessUtils.dealWithException(e);
        }
    }

    /**
     * Image fallback order is share_img, then the first entry of img_list, then the current shop's
     * logo; if all are missing, the image passed to the builder is empty or null.
     */
    void shareDiary(ShareItem shareItem, IShareService shareService, String source) {
        if (diary == null) {
            return;
        }
        String shareImg = diary.getShare_img();
        // 没有分享图
        if (TextUtils.isEmpty(shareImg)) {
            ArrayList<String> imgList = diary.getImg_list();
            if (imgList != null && !imgList.isEmpty()) {
                shareImg = imgList.get(0);
            }
        }
        // 依然没有图片, 用店铺logo
        if (TextUtils.isEmpty(shareImg)) {
            IShopManagerService shopManagerService = Framework.service("ShopManagerService");
            ShopInfo shopInfo = shopManagerService.getShopInfo();
            if (shopInfo != null) {
                shareImg = shopInfo.getLogo();
            }
        }

        ShareInfo.Builder builder = ShareInfo.newBuilder(TextUtils.isEmpty(source) ? "jsbridge" : source)
                .setTitle(diary.getTitle())
                .setDesc(diary.getContent())
                .setImage(shareImg)
                .setJumpUrl(diary.getUrl());
        ShareInfo shareInfo = null;
        // Per target, MOMENT drops the description, WEIBO and OTHER drop the title, and QQ, WECHAT
        // and QZONE keep both.
        switch (shareItem.getShareType()) {
            case MOMENT:
                builder.setDesc("");
                break;
            case QQ:
            case WECHAT:
            case QZONE:
                break;
            case WEIBO:
                builder.setTitle("");
                break;
            case OTHER:
                builder.setTitle("");
                break;
            default:
                break;
        }
        // If building fails for this target, shareInfo stays null, nothing is shared, and the
        // picker is still dismissed below.
        try {
            shareInfo = builder.build(shareItem.getShareType());
        } catch (ShareTypeNotSupportedException e) {
            e.printStackTrace();
        } catch (ShareTypeFactoryException e) {
            e.printStackTrace();
        }

        if (shareInfo != null) {
            shareService.share(context, shareInfo);
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }
}
