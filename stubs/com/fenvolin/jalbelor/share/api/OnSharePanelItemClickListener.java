// Stand-in for the share module's click listener of a bridge share panel.
package com.fenvolin.jalbelor.share.api;

import android.app.Dialog;

import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeParams;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePanelView;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePanelViewItem;

public interface OnSharePanelItemClickListener {
    /** ifr: the row in view.shares; position: the entry in that row; params: data[cKey] (null when absent). */
    void onSharePanelItemClick(Dialog dialog, int ifr, ShareBridgePanelView panelView, int position,
                               ShareBridgePanelViewItem viewItem, String cKey, ShareBridgeParams params);
}
