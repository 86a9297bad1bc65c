// Stand-in for the share module's panel row: {"title":"..","items":[ShareBridgePanelViewItem...]}.
package com.fenvolin.jalbelor.share.bridge.model;

import java.util.List;

public class ShareBridgePanelView extends ShareBridgeView {
    public List<ShareBridgePanelViewItem> items;

    @Override
    public List<ShareBridgePanelViewItem> getItemList() { return items; }
}
