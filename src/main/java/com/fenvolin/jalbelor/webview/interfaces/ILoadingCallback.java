/*
 * Callback pair that a caller invokes around a data request: start first, then finish.
 */
package com.fenvolin.jalbelor.webview.interfaces;

public interface ILoadingCallback {
    /**
     * 开始请求数据,如加载loading
     */
    public void startLoading();

    /**
     * 请求数据结束,如关闭loading
     */
    public void finishLoading();
}
