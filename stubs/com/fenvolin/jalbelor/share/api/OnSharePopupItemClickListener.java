// Stand-in for the share module's click listener of a bridge share popup.
package com.fenvolin.jalbelor.share.api;

import android.app.Dialog;

import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeView;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeViewItem;

public interface OnSharePopupItemClickListener {
    /** position: the row in the popup; index: the entry in that row. */
    void onShareDialogItemClick(Dialog dialog, int position, ShareBridgeView shareView, int index, ShareBridgeViewItem item);
}
