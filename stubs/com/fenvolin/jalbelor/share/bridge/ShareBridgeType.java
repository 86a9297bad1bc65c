// Stand-in for the share module's bridge share types: the page's numeric "type" and its share target.
package com.fenvolin.jalbelor.share.bridge;

import com.fenvolin.jalbelor.share.model.ShareType;

public class ShareBridgeType {
    public static final int WECHAT = 1;
    public static final int MOMENT = 2;
    public static final int QQ = 3;
    public static final int QZONE = 4;
    public static final int WEIBO = 5;
    public static final int COPY_LINK = 6;
    public static final int IM_GROUPS = 15;
    public static final int IM_CONTACTS = 16;
    public static final int HTKQ = 17;
    public static final int DOWNLOAD = 99;

    public static boolean isLegalShareType(int type) {
        return toShareType(type) != null;
    }

    /** The target of a bridge type, or null for an unknown type. */
    public static ShareType toShareType(int type) {
        switch (type) {
            case WECHAT: return ShareType.WECHAT;
            case MOMENT: return ShareType.MOMENT;
            case QQ: return ShareType.QQ;
            case QZONE: return ShareType.QZONE;
            case WEIBO: return ShareType.WEIBO;
            case COPY_LINK: return ShareType.COPY_LINK;
            case IM_GROUPS: return ShareType.IM_GROUPS;
            case IM_CONTACTS: return ShareType.IM_CONTACTS;
            case HTKQ: return ShareType.HTKQ;
            case DOWNLOAD: return ShareType.DOWNLOAD;
            default: return null;
        }
    }
}
