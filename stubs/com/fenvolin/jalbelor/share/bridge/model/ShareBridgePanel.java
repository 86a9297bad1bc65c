// Stand-in for the share module's share panel request (JSON from the page):
// {"source":"..","ifr":0,"view":{"shares":[ShareBridgePanelView...]},"data":{"<cKey>":{ShareBridgeParams}}}.
package com.fenvolin.jalbelor.share.bridge.model;

import java.util.List;
import java.util.Map;

public class ShareBridgePanel {
    public String source;
    public int ifr;
    public Views view;
    public Map<String, ShareBridgeParams> data;

    public String getSource() { return source; }
    public int getIfr() { return ifr; }
    public Views getView() { return view; }
    public Map<String, ShareBridgeParams> getData() { return data; }

    /** The panel's rows. */
    public static class Views {
        public List<ShareBridgePanelView> shares;

        public List<ShareBridgePanelView> getShares() { return shares; }
    }
}
