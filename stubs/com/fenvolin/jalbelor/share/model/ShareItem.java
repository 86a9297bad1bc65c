// Stand-in for the share module's entry of a share sheet: one share target.
package com.fenvolin.jalbelor.share.model;

import java.util.ArrayList;
import java.util.List;

public class ShareItem {
    private final ShareType shareType;

    private ShareItem(ShareType shareType) {
        this.shareType = shareType;
    }

    public static ShareItem newInstance(ShareType shareType) {
        return new ShareItem(shareType);
    }

    public static List<ShareItem> newInstance(ShareType[] shareTypes) {
        List<ShareItem> items = new ArrayList<>();
        if (shareTypes != null) {
            for (ShareType type : shareTypes) {
                items.add(new ShareItem(type));
            }
        }
        return items;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public String getTitle() {
        return shareType.getLabel();
    }
}
