// Stand-in for the share module's share row widget: an optional title over a scrolling row of labelled entries.
package com.fenvolin.jalbelor.share.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ShareLayout extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(ShareLayout layout, int position);
    }

    private final TextView titleView;
    private final LinearLayout row;

    public ShareLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, 0);
        titleView = new TextView(context);
        titleView.setTextColor(Color.GRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setVisibility(GONE);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        scroll.addView(row);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }

    /** One entry per label; a click reports its position. */
    public void setItems(List<String> labels, final OnItemClickListener listener) {
        row.removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(labels.get(i));
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setPadding(dp(12), dp(16), dp(12), dp(16));
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(ShareLayout.this, position);
                }
            });
            row.addView(item);
        }
    }

    public int getItemCount() {
        return row.getChildCount();
    }

    public TextView getItemView(int position) {
        return (TextView) row.getChildAt(position);
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
