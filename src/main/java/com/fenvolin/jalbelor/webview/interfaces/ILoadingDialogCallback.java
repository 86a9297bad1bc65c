/*
 * Callback contract for starting and finishing a loading indicator.
 */
package com.fenvolin.jalbelor.webview.interfaces;

import com.qualator.framework.annotation.Export;

@Export
public interface ILoadingDialogCallback {

    public void startLoading();

    public void finishLoading();


}
