/*
 * Extends the library load listener with a notice, carrying the URL, that a new page starts
 * loading.
 */
package com.fenvolin.jalbelor.webview.interfaces;

import com.qualator.lib.webview.external.listener.ILoadListener;

public interface IWebPageLoadListener extends ILoadListener{

    /**
     * 开始加载新页面
     * @param url
     */
    void startLoadUrl(String url);
}
