// Stand-in for the share module's bottom share sheet: rows of share targets (ShareLayout) and a cancel button.
package com.fenvolin.jalbelor.share.widget.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.jalbelor.share.api.IShareService;
import com.fenvolin.jalbelor.share.model.ShareItem;
import com.fenvolin.jalbelor.share.model.ShareType;
import com.fenvolin.jalbelor.share.widget.ShareLayout;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetShareDialog extends Dialog {

    private final LinearLayout content;

    BottomSheetShareDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }

    /** The sheet's content: one ShareLayout per item view, then the cancel button when set. */
    public LinearLayout getContentLayout() {
        return content;
    }

    /** A row of share targets; override onItemClick to share. */
    public static class ShareLayoutItemView {
        private final String src;
        private final String headTitle;
        private final int layoutType;
        private final List<ShareItem> shareItems;

        public ShareLayoutItemView(String src, String headTitle, int layoutType, List<ShareItem> shareItems) {
            this.src = src;
            this.headTitle = headTitle;
            this.layoutType = layoutType;
            this.shareItems = shareItems == null ? new ArrayList<>() : shareItems;
        }

        public ShareLayoutItemView(String src, ShareType[] shareTypes) {
            this(src, null, 0, ShareItem.newInstance(shareTypes));
        }

        public void onShareLayoutCreated(ShareLayout shareLayout, int position) {
        }

        public void onItemClick(BottomSheetShareDialog dialog, ShareLayout shareLayout, int position, ShareItem shareItem,
                                IShareService shareService) {
        }

        ShareLayout create(final BottomSheetShareDialog dialog, int position) {
            ShareLayout layout = new ShareLayout(dialog.getContext());
            layout.setTitle(headTitle);
            List<String> labels = new ArrayList<>();
            for (ShareItem item : shareItems) {
                labels.add(item.getTitle());
            }
            layout.setItems(labels, (l, i) -> onItemClick(dialog, l, i, shareItems.get(i),
                    Framework.service("share_service")));
            onShareLayoutCreated(layout, position);
            return layout;
        }
    }

    public static class Builder {
        private final Context context;
        private final String src;
        private final List<ShareLayoutItemView> itemViews = new ArrayList<>();
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context, String src) {
            this.context = context;
            this.src = src;
        }

        public Builder addItemView(ShareLayoutItemView itemView) {
            itemViews.add(itemView);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public BottomSheetShareDialog create() {
            final BottomSheetShareDialog dialog = new BottomSheetShareDialog(context);
            for (int i = 0; i < itemViews.size(); i++) {
                dialog.content.addView(itemViews.get(i).create(dialog, i));
            }
            if (!TextUtils.isEmpty(negativeText)) {
                TextView cancel = new TextView(context);
                cancel.setText(negativeText);
                cancel.setGravity(Gravity.CENTER);
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
                cancel.setPadding(pad, pad, pad, pad);
                cancel.setOnClickListener(v -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.dismiss();
                });
                dialog.content.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return dialog;
        }

        public BottomSheetShareDialog show() {
            BottomSheetShareDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
