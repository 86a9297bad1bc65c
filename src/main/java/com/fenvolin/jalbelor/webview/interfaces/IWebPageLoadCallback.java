/*
 * Callbacks for page load start, load finish and progress, with progress given alongside a total
 * distance.
 */
package com.fenvolin.jalbelor.webview.interfaces;

public interface IWebPageLoadCallback {
    void onLoadPageStart();

    void onLoadPageFinished();

    void onLoadProgressChanged(int progress, int totalDistance);
}
