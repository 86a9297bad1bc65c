// Stand-in for the share module's service ("share_service"): shares ShareInfo / bridge params and builds share sheets.
package com.fenvolin.jalbelor.share.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePanel;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeParams;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePopupView;
import com.fenvolin.jalbelor.share.model.ShareInfo;

import java.util.List;
import java.util.Map;

public interface IShareService {

    /** Shares to the info's target; false when it could not be handed on. */
    boolean share(Context context, ShareInfo shareInfo);

    void share(Context context, ShareInfo shareInfo, ShareHandleCallback callback);

    boolean share(Activity activity, ShareBridgeParams params);

    void share(Activity activity, ShareBridgeParams params, ShareHandleCallback callback);

    /** A popup of the rows (not shown yet), or null when there is nothing to show. */
    Dialog showShareDialog(Activity activity, String source, List<ShareBridgePopupView> shares,
                           OnSharePopupItemClickListener listener);

    /** A panel of view's rows whose entries share data[cKey] (not shown yet), or null when there is nothing to show. */
    Dialog showShareDialog(Activity activity, ShareBridgePanel.Views view, Map<String, ShareBridgeParams> data,
                           String source, int ifr, OnSharePanelItemClickListener listener);
}
