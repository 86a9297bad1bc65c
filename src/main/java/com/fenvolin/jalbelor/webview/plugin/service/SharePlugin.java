/*
 * Serves three share actions from the web page: a direct share, a popup of share choices, and a
 * panel of share choices with extra data per item. The direct share reports through
 * ShareHandleCallback. The two dialog actions show a dialog from the share service; when the user
 * picks an item, they dismiss it through a main-thread message, share synchronously and echo the
 * picked raw JSON item back to the page. Replies use a numeric code: 0 for success, -1 for bad
 * parameters and -2 for a failed share or a dialog that could not be built. Failures are sent as
 * JSON text through onFail.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.fenvolin.jalbelor.share.api.IShareService;
import com.fenvolin.jalbelor.share.api.OnSharePanelItemClickListener;
import com.fenvolin.jalbelor.share.api.OnSharePopupItemClickListener;
import com.fenvolin.jalbelor.share.api.ShareHandleCallback;
import com.fenvolin.jalbelor.share.bridge.ShareBridgeType;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePanel;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePanelView;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePanelViewItem;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeParams;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePopupView;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgePopupViewItem;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeView;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeViewItem;
import com.fenvolin.jalbelor.share.model.ShareInfo;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Export
public class SharePlugin extends BasePlugin {

    /**
     * The message id the handler reacts to; any other id is ignored.
     */
    private static final int WHAT_DISMISS = 1000;

    /**
     * Bound to the main looper, so any dismissal it receives runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (WHAT_DISMISS == msg.what) {
                // obj is set only after the dialog has been created (see handle).
                Dialog dialog = (Dialog)msg.obj;
                // Dismissal is skipped when the message carries no dialog.
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        }
    };

    public SharePlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        // The three values compared in handle; an action matching none of them gets no reply.
        List<String> actions = new ArrayList<>();
        actions.add("ShareService");
        actions.add("SharePopupViewService");
        actions.add("SharePanelService");
        return actions;
    }

    @Override
    public void handle(String action, final JSONObject params, final ICallback callback) {
        final Activity activity = getActivity();
        // Returns without answering the callback when there is no live activity to host a dialog
        // or a share.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only the popup dialog uses this; the panel reads its own source from the parsed
        // ShareBridgePanel.
        final String source = params.optString("source");

        final IShareService shareService = Framework.service("share_service");

        if (("ShareService").equals(action)) {
            // fastjson maps the whole params object onto the share model, field by field.
            ShareBridgeParams shareBridgeParams = JSON.parseObject(params.toString(), ShareBridgeParams.class);

            shareService.share(getActivity(), shareBridgeParams, new ShareHandleCallback(getActivity()) {
                @Override
                public void onFinished(ShareInfo shareInfo, CharSequence platform) {
                    super.onFinished(shareInfo, platform);
                    JSONObject result = new JSONObject();
                    try {
                        // originParams echoes the page's own request back as a JSON string, so the
                        // page can match the reply to it.
                        result.put("code", 0);
                        result.put("originParams", params.toString());
                        callback.onSuccess(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(ShareInfo shareInfo, CharSequence platform) {
                    super.onFailed(shareInfo, platform);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", -1);
                        // The platform text is reported as the failure message.
                        result.put("message", platform);
                        result.put("originParams", params.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Failure replies are passed as text, not as a JSON object.
                    callback.onFail(result.toString());
                }
            });
        }
        else if ("SharePopupViewService".equals(action)) {
            final JSONArray shares = params.optJSONArray("shares");
            // Without a shares array the popup cannot be built, so the call fails with code -1.
            if (shares == null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", -1);
                    result.put("message", "参数错误");
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onFail(result.toString());
            }
            else {
                // A template message aimed at mHandler. Clicks send copies of it, so the template
                // itself is never sent and stays usable for later clicks. Its obj is filled in
                // once the dialog exists.
                final Message message = Message.obtain(mHandler, WHAT_DISMISS);

                Dialog shareDialog = shareService.showShareDialog(getActivity(), source, JSON.parseArray(shares.toString(), ShareBridgePopupView.class), new OnSharePopupItemClickListener() {
                    @Override
                    public void onShareDialogItemClick(Dialog dialog, int position, ShareBridgeView shareView, int index, ShareBridgeViewItem item) {
                        shareFromPopupItem(dialog, position, (ShareBridgePopupView)shareView, index, (ShareBridgePopupViewItem) item);
                    }

                    public void shareFromPopupItem(Dialog dialog, int position, ShareBridgePopupView shareView, int index, ShareBridgePopupViewItem item) {

                        // Message.obtain(message) copies what, obj and target, so the dismissal of
                        // this dialog is queued on the main thread before the share runs.
                        Message.obtain(message).sendToTarget();

                        // position and index select the raw JSON item from the page's own array;
                        // for example, position 1 and index 0 read shares[1].items[0]. If either
                        // is out of range, no reply is sent.
                        JSONObject shareObj = shares.optJSONObject(position);
                        JSONObject itemObj = null;
                        if (null != shareObj) {
                            JSONArray items = shareObj.optJSONArray("items");
                            if (null != items) {
                                itemObj = items.optJSONObject(index);
                            }
                        }

                        if (null != itemObj) {
                            ShareBridgeParams shareBridgeParams = item.getShareParams();
                            if (null != shareBridgeParams) {

                                // The share returns a boolean right away instead of reporting
                                // through a later callback.
                                boolean flag = shareService.share(getActivity(), shareBridgeParams);

                                JSONObject result = new JSONObject();
                                JSONObject resultItem = new JSONObject();

                                try {
                                    //0: 分享成功, -2: 分享失败
                                    result.put("code", flag ? 0 : -2);
                                    // The chosen item goes back as a JSON string, not as a nested
                                    // object.
                                    resultItem.put("item", itemObj.toString());
                                    resultItem.put("message", "");
                                    result.put("result", resultItem);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (flag) {
                                    callback.onSuccess(result);
                                }
                                else {
                                    callback.onFail(result.toString());
                                }
                            }
                            else {
                                //参数错误
                                JSONObject result = new JSONObject();
                                JSONObject resultItem = new JSONObject();
                                try {
                                    // An item without share params is reported as a parameter
                                    // error.
                                    result.put("code", -1);
                                    resultItem.put("item", itemObj.toString());
                                    resultItem.put("message", "");
                                    result.put("result", resultItem);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callback.onFail(result.toString());
                            }
                        }
                    }
                });
                // A null dialog means the service built none from the given views, reported as -2.
                if (shareDialog == null) {
                    JSONObject result = new JSONObject();
                    JSONObject resultItem = new JSONObject();
                    try {
                        result.put("code", -2);
                        resultItem.put("message", "无此类型或参数错误");
                        result.put("result", resultItem);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onFail(result.toString());
                }
                else {
                    // obj is filled in before show, so any click reaches this dialog through the
                    // copied message.
                    message.obj = shareDialog;
                    shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    shareDialog.show();
                }
            }
        }
        else if ("SharePanelService".equals(action)) {
            // Params are read twice: as a typed ShareBridgePanel for the dialog, and as raw
            // fastjson so the clicked item and its data can be echoed back in the page's own form.
            final com.alibaba.fastjson.JSONObject paramJson = JSON.parseObject(params.toString());
            final ShareBridgePanel shareBridgePanel = JSON.parseObject(params.toString(), ShareBridgePanel.class);

            // The panel needs a view; without one the call fails with code -1 below.
            if (shareBridgePanel != null && shareBridgePanel.getView() != null) {
                final com.alibaba.fastjson.JSONObject dataJson = paramJson.getJSONObject("data");
                final com.alibaba.fastjson.JSONObject viewJson = paramJson.getJSONObject("view");
                final Message message = Message.obtain(mHandler, WHAT_DISMISS);

                Dialog shareDialog = shareService.showShareDialog(getActivity(), shareBridgePanel.getView(), shareBridgePanel.getData(), shareBridgePanel.getSource(), shareBridgePanel.getIfr(), new OnSharePanelItemClickListener() {
                    @Override
                    public void onSharePanelItemClick(Dialog dialog, int ifr, ShareBridgePanelView panelView, int position, ShareBridgePanelViewItem viewItem, String cKey, ShareBridgeParams iwdShareBridgeParams) {

                        // Uses the same copy-and-send dismissal as the popup path.
                        Message.obtain(message).sendToTarget();

                        // ifr selects the share group and position selects the item within it; for
                        // example, ifr 0 and position 2 read view.shares[0].items[2]. cKey picks
                        // the entry in data.
                        com.alibaba.fastjson.JSONObject shareObj = viewJson.getJSONArray("shares").getJSONObject(ifr);
                        com.alibaba.fastjson.JSONObject itemObj = shareObj.getJSONArray("items").getJSONObject(position);
                        com.alibaba.fastjson.JSONObject objdata = dataJson.getJSONObject(cKey);

                        if (null != iwdShareBridgeParams) {
                            // A share type that ShareBridgeType rejects is reported as -2 without
                            // sharing.
                            if (!ShareBridgeType.isLegalShareType(iwdShareBridgeParams.getType())) {
                                //错误状态码
                                JSONObject result = new JSONObject();
                                JSONObject resultItem = new JSONObject();
                                try {
                                    result.put("code", -2);
                                    resultItem.put("item", itemObj.toString());
                                    resultItem.put("message", "分享参数错误");
                                    // data is the object {cKey: entry}, with the entry stored as a
                                    // string and the whole object serialised again. For cKey "a"
                                    // and entry {"x":1}, the page gets the text {"a":"{\"x\":1}"};
                                    // when the entry is missing, data is the text {}.
                                    com.alibaba.fastjson.JSONObject jupdateData = new com.alibaba.fastjson.JSONObject();
                                    if (null != objdata) {
                                        jupdateData.put(cKey, objdata.toString());
                                    }
                                    resultItem.put("data", jupdateData.toJSONString());
                                    result.put("result", resultItem);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                callback.onFail(result.toString());
                            } else {
                                boolean flag = shareService.share(getActivity(), iwdShareBridgeParams);
                                JSONObject result = new JSONObject();
                                JSONObject resultItem = new JSONObject();
                                try {
                                    //0: 分享成功, -2: 分享失败
                                    result.put("code", flag ? 0 : -2);
                                    resultItem.put("item", itemObj.toString());
                                    // This same message is sent for success and for failure.
                                    resultItem.put("message", "参数错误或无此类型");
                                    com.alibaba.fastjson.JSONObject jupdateData = new com.alibaba.fastjson.JSONObject();
                                    if (null != objdata) {
                                        jupdateData.put(cKey, objdata.toString());
                                    }
                                    resultItem.put("data", jupdateData.toJSONString());
                                    result.put("result", resultItem);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (flag) {
                                    callback.onSuccess(result);
                                } else {
                                    callback.onFail(result.toString());
                                }
                            }
                        } else {
                            //错误状态码
                            JSONObject result = new JSONObject();
                            JSONObject resultItem = new JSONObject();
                            try {
                                // An item with no share params gives code -1, unlike the -2 of a
                                // rejected type.
                                result.put("code", -1);
                                resultItem.put("item", itemObj.toString());
                                resultItem.put("message", "分享参数错误");
                                com.alibaba.fastjson.JSONObject jupdateData = new com.alibaba.fastjson.JSONObject();
                                if (null != objdata) {
                                    jupdateData.put(cKey, objdata.toString());
                                }
                                resultItem.put("data", jupdateData.toJSONString());
                                result.put("result", resultItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            callback.onFail(result.toString());
                        }
                    }
                });
                // As in the popup path, a null dialog is reported as -2.
                if (shareDialog == null) {
                    JSONObject result = new JSONObject();
                    JSONObject resultItem = new JSONObject();
                    try {
                        result.put("code", -2);
                        resultItem.put("message", "无此类型或参数错误");
                        result.put("result", resultItem);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onFail(result.toString());
                }
                else {
                    // As in the popup path, obj is set before show.
                    message.obj = shareDialog;
                    shareDialog.show();
                }
            }
            else {
                //参数错误
                JSONObject result = new JSONObject();
                try {
                    // The error has the same -1 shape as the popup's missing-shares error, plus
                    // originParams.
                    result.put("code", -1);
                    result.put("message", "参数错误");
                    result.put("originParams", params.toString());
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onFail(result.toString());
            }

        }
    }

}
