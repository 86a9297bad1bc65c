/*
 * Callback with a single method that receives the share info for the current page.
 */
package com.fenvolin.jalbelor.webview.interfaces;

import com.fenvolin.jalbelor.webview.model.WebPageShareInfo;

public interface IWebBottomBarCallback {
    public void setBottomBarVisibility(WebPageShareInfo shareInfo);
}
