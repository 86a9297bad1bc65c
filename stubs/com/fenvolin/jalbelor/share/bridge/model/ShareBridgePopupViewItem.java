// Stand-in for the share module's popup entry: {"title":"..","icon":"..","shareParams":{ShareBridgeParams}}.
package com.fenvolin.jalbelor.share.bridge.model;

public class ShareBridgePopupViewItem extends ShareBridgeViewItem {
    public ShareBridgeParams shareParams;

    public ShareBridgeParams getShareParams() { return shareParams; }
}
