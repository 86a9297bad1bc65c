/*
 * Supplies the logger tagged for the scan-code popup.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import com.fenvolin.lib.log.Logger

/**
 * 扫描码日志记录器
 */
internal object ScancodeLogger {
    fun createLogger(): Logger {
        return Logger.getLogger("WebViewScancodePopup")
    }
}
