// Stand-in for the share module's bridge sheet row: a titled row of entries.
package com.fenvolin.jalbelor.share.bridge.model;

import java.util.List;

public abstract class ShareBridgeView {
    public String title;

    public String getTitle() { return title; }

    /** The row's entries, in order. */
    public abstract List<? extends ShareBridgeViewItem> getItemList();
}
