// Stand-in for the share module's bridge sheet entry: one button ({"title":"..","icon":".."}).
package com.fenvolin.jalbelor.share.bridge.model;

public class ShareBridgeViewItem {
    public String title;
    public String icon;

    public String getTitle() { return title; }
    public String getIcon() { return icon; }
}
