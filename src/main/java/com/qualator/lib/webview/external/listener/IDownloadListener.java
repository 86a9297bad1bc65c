/*
 * Told when a page starts a download, with its url, type and length.
 */
package com.qualator.lib.webview.external.listener;

public interface IDownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
