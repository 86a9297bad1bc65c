// Stand-in for the share module's share targets.
package com.fenvolin.jalbelor.share.model;

public enum ShareType {
    WECHAT("微信"),
    MOMENT("朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间"),
    WEIBO("微博"),
    IM_GROUPS("群聊"),
    IM_CONTACTS("私聊"),
    HTKQ("好T库存"),
    DOWNLOAD("下载"),
    COPY_LINK("复制链接"),
    OTHER("更多");

    private final String label;

    ShareType(String label) {
        this.label = label;
    }

    /** Text shown for this target in share sheets. */
    public String getLabel() {
        return label;
    }
}
