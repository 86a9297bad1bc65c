/*
 * On a long press over an image in the web view, shows a one-item dialog whose choice logs an
 * event and runs SaveImageTask on the image URL. It returns true only when the dialog is shown,
 * and false for non-image hits, a destroyed activity or any failure.
 */
package com.fenvolin.jalbelor.webview.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.fenvolin.lib.design.widget.dialog.ListAlertDialog;
import com.fenvolin.jalbelor.base.util.LogModule;
import com.fenvolin.jalbelor.base.util.SendStatisticsLog;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.util.WebViewUtil;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.external.listener.ILongClickListener;

public class WebLongClickListener implements ILongClickListener {

    private Activity mActivity;
    public WebLongClickListener(Activity activity){
        mActivity = activity;
    }

    @Override
    public boolean onWebViewLongClicked(View v) {
        if (WebViewUtil.isActivityDestroyed(mActivity)) {
            return false;
        }
        try {
            // The cast assumes v is the WebView; any other view throws and is caught below,
            // returning false.
            WebView webView = (WebView) v;
            WebView.HitTestResult hitResult = webView.getHitTestResult();
            // 5: 图片类型
            if (hitResult == null || hitResult.getType() != WebView.HitTestResult.IMAGE_TYPE) {
                return false;
            }
            // For image hits getExtra holds the image URL that the save task receives.
            final String imageUrl = hitResult.getExtra();
            // 对图片进行处理
            final ListAlertDialog.Builder builder = new ListAlertDialog.Builder(mActivity);
            builder.setTitle(R.string.webview_pic);
            builder.setItems(new String[]{mActivity.getString(R.string.webview_pic_save_to_local)}, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The list has one item, so index 0 is the only choice that starts a save.
                    if (which == 0) {
                        // 保存图片
                        SendStatisticsLog.sendUserLog(LogModule.WEBVIEW, R.string.flurry_020249, null, null);
                        new SaveImageTask().execute(imageUrl);
                    }
                }
            });
            Dialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return true;
        } catch (Throwable e) {
            // Catching Throwable means any failure while reading the hit or building and showing
            // the dialog is reported instead of escaping the long-click callback.
            WDBusinessUtils.dealWithException(e);
        }
        return false;
    }
}
