// Stand-in for the share module's bridge share request (JSON from the page):
// {"type":1,"title":"..","desc":"..","link":"https://..","image":"https://..","source":".."}.
package com.fenvolin.jalbelor.share.bridge.model;

public class ShareBridgeParams {
    /** A ShareBridgeType number (1 WeChat, 2 moments, 3 QQ, 4 QZone, 5 Weibo, 6 copy link, 15/16 IM, 17 HTKQ, 99 download). */
    public int type;
    public String title;
    public String desc;
    public String link;
    public String image;
    public String source;

    public int getType() { return type; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getLink() { return link; }
    public String getImage() { return image; }
    public String getSource() { return source; }
}
