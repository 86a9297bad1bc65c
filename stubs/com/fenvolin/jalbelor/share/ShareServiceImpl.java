// Stand-in for the share module's service ("share_service"): WeChat and moments through the real WeChat SDK,
// copy link to the clipboard, download saves the image to the gallery, every other target an ACTION_SEND
// chooser with title, text and link. Bridge popups/panels are plain dialogs of ShareLayout rows.
package com.fenvolin.jalbelor.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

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
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeView;
import com.fenvolin.jalbelor.share.bridge.model.ShareBridgeViewItem;
import com.fenvolin.jalbelor.share.model.ShareInfo;
import com.fenvolin.jalbelor.share.model.ShareType;
import com.fenvolin.jalbelor.share.widget.ShareLayout;
import com.qualator.framework.Framework;
import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.impl.BitmapTarget;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareServiceImpl implements IShareService {

    private final Handler main = new Handler(Looper.getMainLooper());

    public ShareServiceImpl() {
    }

    @Override
    public boolean share(Context context, ShareInfo shareInfo) {
        final boolean[] handedOn = {false};
        share(context, shareInfo, new ShareHandleCallback(context) {
            @Override
            public void onFinished(ShareInfo info, CharSequence platform) {
                super.onFinished(info, platform);
                handedOn[0] = true;
            }
        });
        // download answers later; it counts as handed on once started
        return handedOn[0] || (shareInfo != null && shareInfo.getShareType() == ShareType.DOWNLOAD);
    }

    @Override
    public void share(Context context, ShareInfo info, ShareHandleCallback callback) {
        if (info == null || info.getShareType() == null) {
            answer(callback, info, false, "分享参数错误");
            return;
        }
        ShareType type = info.getShareType();
        switch (type) {
            case WECHAT:
            case MOMENT: {
                WechatServiceImpl wx = Framework.service("wx_service");
                String error = wx == null ? "微信未安装" : wx.send(info);
                answer(callback, info, error == null, error == null ? type.getLabel() : error);
                break;
            }
            case COPY_LINK: {
                String text = !TextUtils.isEmpty(info.getJumpUrl()) ? info.getJumpUrl() : text(info);
                boolean ok = false;
                try {
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("share", text));
                    ok = true;
                } catch (Exception e) {
                    Log.w("Share", "copy failed", e);
                }
                answer(callback, info, ok, ok ? "已复制" : "复制失败");
                break;
            }
            case DOWNLOAD:
                download(context, info, callback);
                break;
            default:
                answer(callback, info, sendChooser(context, info), type.getLabel());
                break;
        }
    }

    @Override
    public boolean share(Activity activity, ShareBridgeParams params) {
        ShareInfo info = toShareInfo(params);
        return info != null && share(activity, info);
    }

    @Override
    public void share(Activity activity, ShareBridgeParams params, ShareHandleCallback callback) {
        ShareInfo info = toShareInfo(params);
        if (info == null) {
            answer(callback, null, false, "分享参数错误");
            return;
        }
        share(activity, info, callback);
    }

    @Override
    public Dialog showShareDialog(Activity activity, String source, List<ShareBridgePopupView> shares,
                                  final OnSharePopupItemClickListener listener) {
        if (activity == null || shares == null || shares.isEmpty()) {
            return null;
        }
        final Dialog dialog = newSheet(activity);
        LinearLayout content = (LinearLayout) dialog.findViewById(android.R.id.content).getTag();
        for (int row = 0; row < shares.size(); row++) {
            final int position = row;
            final ShareBridgePopupView view = shares.get(row);
            if (view == null) {
                continue;
            }
            content.addView(row(activity, view, (layout, index) -> {
                if (listener != null) {
                    listener.onShareDialogItemClick(dialog, position, view, index, view.getItemList().get(index));
                }
            }));
        }
        return dialog;
    }

    @Override
    public Dialog showShareDialog(Activity activity, ShareBridgePanel.Views view, final Map<String, ShareBridgeParams> data,
                                  String source, int ifr, final OnSharePanelItemClickListener listener) {
        if (activity == null || view == null || view.getShares() == null || view.getShares().isEmpty()) {
            return null;
        }
        final Dialog dialog = newSheet(activity);
        LinearLayout content = (LinearLayout) dialog.findViewById(android.R.id.content).getTag();
        List<ShareBridgePanelView> rows = view.getShares();
        for (int r = 0; r < rows.size(); r++) {
            final int rowIndex = r;
            final ShareBridgePanelView panelView = rows.get(r);
            if (panelView == null) {
                continue;
            }
            content.addView(row(activity, panelView, (layout, position) -> {
                ShareBridgePanelViewItem item = panelView.getItemList().get(position);
                String cKey = item == null ? null : item.getcKey();
                ShareBridgeParams params = data == null || cKey == null ? null : data.get(cKey);
                if (params != null && TextUtils.isEmpty(params.source)) {
                    params.source = source;
                }
                if (listener != null) {
                    listener.onSharePanelItemClick(dialog, rowIndex, panelView, position, item, cKey, params);
                }
            }));
        }
        return dialog;
    }

    /** ShareInfo of bridge params; null for missing params or an unknown type. */
    static ShareInfo toShareInfo(ShareBridgeParams p) {
        if (p == null) {
            return null;
        }
        ShareType type = ShareBridgeType.toShareType(p.getType());
        if (type == null) {
            return null;
        }
        ShareInfo.Builder builder = ShareInfo.newBuilder(p.getTitle(), p.getDesc(), p.getImage(),
                TextUtils.isEmpty(p.getSource()) ? "jsbridge" : p.getSource()).setJumpUrl(p.getLink());
        try {
            if (type == ShareType.HTKQ) {
                return builder.expand().htkq().toCard(-1).build();
            }
            return builder.build(type);
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(ShareInfo info) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{info.getTitle(), info.getDesc(), info.getJumpUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    private static boolean sendChooser(Context context, ShareInfo info) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(info.getTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, info.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, text(info));
        Intent chooser = Intent.createChooser(send, "分享到" + info.getShareType().getLabel());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
            return true;
        } catch (Exception e) {
            Log.w("Share", "no share target", e);
            return false;
        }
    }

    private void download(final Context context, final ShareInfo info, final ShareHandleCallback callback) {
        if (info.getImageBitmap() != null) {
            answer(callback, info, saveToGallery(context, info.getImageBitmap()), "保存图片");
            return;
        }
        if (TextUtils.isEmpty(info.getImageUrl())) {
            answer(callback, info, false, "没有图片");
            return;
        }
        ImageHunter.with(context).load(info.getImageUrl()).into(new BitmapTarget() {
            @Override
            public void onLoadCompleted(Object tag, Bitmap resource) {
                answer(callback, info, saveToGallery(context, resource), "保存图片");
            }

            @Override
            public void onLoadFailed(Object tag, Drawable errorPlaceHolder) {
                answer(callback, info, false, "图片下载失败");
            }
        });
    }

    private static boolean saveToGallery(Context context, Bitmap bitmap) {
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "share_" + System.currentTimeMillis(), null) != null;
        } catch (Exception e) {
            Log.w("Share", "save image failed", e);
            return false;
        }
    }

    private void answer(final ShareHandleCallback callback, final ShareInfo info, final boolean ok, final CharSequence msg) {
        if (callback == null) {
            return;
        }
        Runnable r = () -> {
            if (ok) {
                callback.onFinished(info, msg);
            } else {
                callback.onFailed(info, msg);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    /** A bottom dialog whose rows go into the LinearLayout tagged on android.R.id.content. */
    private static Dialog newSheet(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        dialog.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.findViewById(android.R.id.content).setTag(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private static ShareLayout row(Context context, ShareBridgeView view, ShareLayout.OnItemClickListener click) {
        ShareLayout layout = new ShareLayout(context);
        layout.setTitle(view.getTitle());
        List<String> labels = new ArrayList<>();
        List<? extends ShareBridgeViewItem> items = view.getItemList();
        if (items != null) {
            for (ShareBridgeViewItem item : items) {
                labels.add(item == null || item.getTitle() == null ? "" : item.getTitle());
            }
        }
        layout.setItems(labels, click);
        return layout;
    }
}
