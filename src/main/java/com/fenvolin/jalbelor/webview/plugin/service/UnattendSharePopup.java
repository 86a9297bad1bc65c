/*
 * Shows the on or off notice for unattended sharing. show uses the context itself when it is an
 * activity, and otherwise the top activity of the "page_service" framework service. A live
 * activity gets an alert dialog with an OK button; without one, the message falls back to a short
 * toast on the application context.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.qualator.framework.Framework;

/**
 * Tells the user that unattended sharing was switched on or off: a dialog on the given activity
 * (or the top activity when the caller passes another context), else a toast.
 */
public class UnattendSharePopup {

    /**
     * getMessage returns TEXT_OPEN when isOpen is true and TEXT_CLOSE otherwise.
     */
    static final String TEXT_OPEN = "无人值守分享已开启";
    static final String TEXT_CLOSE = "无人值守分享已关闭";

    private final Context context;
    private final boolean isOpen;

    public UnattendSharePopup(Context context, boolean isOpen) {
        this.context = context;
        this.isOpen = isOpen;
    }

    public String getMessage() {
        return isOpen ? TEXT_OPEN : TEXT_CLOSE;
    }

    public void show() {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Object pageService = Framework.service("page_service");
            if (pageService instanceof IPageService) {
                activity = ((IPageService) pageService).getTopActivity();
            }
        }
        // A finishing activity is treated like no activity, so the toast is used instead; with a
        // null context, nothing is shown at all.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(getMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else if (context != null) {
            Toast.makeText(context.getApplicationContext(), getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
