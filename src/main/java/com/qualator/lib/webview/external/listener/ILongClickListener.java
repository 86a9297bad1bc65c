package com.qualator.lib.webview.external.listener;

import android.view.View;

/**
 * Long press on the web view; true consumes it.
 */
public interface ILongClickListener {
    boolean onWebViewLongClicked(View v);
}
