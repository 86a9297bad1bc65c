// Stand-in for the base module's decor helper: title bar text/right views, a loading dialog and an error view over the content.
package com.fenvolin.jalbelor.base.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenvolin.lib.design.widget.appbar.Topbar;

public class DecorViewDelegate {

    private final Context mContext;
    private Topbar mTitleBar;
    private FrameLayout mContentFrame;
    private TextView mErrorView;
    private Dialog mLoadingDialog;

    public DecorViewDelegate(Context context) {
        mContext = context;
    }

    /** The bar that setTitle and addRightTextView write to. */
    public void setTitleBar(Topbar titleBar) {
        mTitleBar = titleBar;
    }

    /** The frame over which showError lays its error view. */
    public void setContentFrame(FrameLayout contentFrame) {
        mContentFrame = contentFrame;
    }

    public Topbar getTitleBar() {
        return mTitleBar;
    }

    public void setTitle(CharSequence title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    /** Adds a text button at the end of the title bar; null when there is no title bar. */
    public TextView addRightTextView(int textResId, View.OnClickListener listener) {
        if (mTitleBar == null) {
            return null;
        }
        TextView textView = new TextView(mContext);
        textView.setText(textResId);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        textView.setOnClickListener(listener);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
        mTitleBar.addView(textView, params);
        return textView;
    }

    public void showLoadingDialog() {
        showLoadingDialog(true, false);
    }

    public void showLoadingDialog(boolean cancelable, boolean canceledOnTouchOutside) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(mContext);
            mLoadingDialog.setContentView(new ProgressBar(mContext));
            if (mLoadingDialog.getWindow() != null) {
                mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public boolean isLoadingDialogShowing() {
        return mLoadingDialog != null && mLoadingDialog.isShowing();
    }

    /**
     * With show true, lays an error view with message over the content frame (a tap hides it when
     * hideOnClick); with show false, hides it.
     */
    public void showError(boolean show, final boolean hideOnClick, String message) {
        if (mContentFrame == null) {
            return;
        }
        if (!show) {
            hideError();
            return;
        }
        if (mErrorView == null) {
            mErrorView = new TextView(mContext);
            mErrorView.setGravity(Gravity.CENTER);
            mErrorView.setBackgroundColor(Color.WHITE);
            mErrorView.setClickable(true);
            mContentFrame.addView(mErrorView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mErrorView.setText(message);
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hideOnClick) {
                    hideError();
                }
            }
        });
        mErrorView.bringToFront();
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    /** The error view, or null before showError first laid it. */
    public TextView getErrorView() {
        return mErrorView;
    }
}
