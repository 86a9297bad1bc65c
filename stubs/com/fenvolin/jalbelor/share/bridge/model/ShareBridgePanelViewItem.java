// Stand-in for the share module's panel entry: {"title":"..","icon":"..","cKey":"<key into the panel's data>"}.
package com.fenvolin.jalbelor.share.bridge.model;

public class ShareBridgePanelViewItem extends ShareBridgeViewItem {
    public String cKey;

    public String getcKey() { return cKey; }
}
