// Stand-in for the share module's popup row: {"title":"..","items":[ShareBridgePopupViewItem...]}.
package com.fenvolin.jalbelor.share.bridge.model;

import java.util.List;

public class ShareBridgePopupView extends ShareBridgeView {
    public List<ShareBridgePopupViewItem> items;

    @Override
    public List<ShareBridgePopupViewItem> getItemList() { return items; }
}
