/*
 * Shows the unattended share popup. An int "type" of 1 in the extras means open, and anything
 * else, including missing extras, means not open. The service logs the request, builds an
 * UnattendSharePopup with that flag and shows it, then always returns RESULT_OK with an empty
 * Bundle.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.router.RouteIntent
import com.fenvolin.lib.router.callback.IRouteResultCallback
import com.fenvolin.lib.router.service.IRouteService

class WDSUnattendSharePopupService : IRouteService {

    /**
     * The logger is created on first use.
     */
    private val logger by lazy {
        Logger.getLogger(TAG)
    }
    override fun process(context: Context, routeIntent: RouteIntent, callback: IRouteResultCallback) {
        logger.d("extras ${routeIntent.extras}")
        // A missing "type" reads as 0 from getInt, and null extras compare unequal, so both give
        // false.
        val isOpen = routeIntent.extras?.getInt("type") == 1
        logger.du(BIZCODE, "WDSUnattendSharePopupService_Process", "open", isOpen, "timestamp", System.currentTimeMillis())

        push(context, isOpen)

        callback.onResult(routeIntent, Activity.RESULT_OK, Bundle())
    }

    private fun push(context: Context, isOpen: Boolean) {
        logger.du(BIZCODE, "WDSUnattendSharePopupService_Push", "timestamp", System.currentTimeMillis())
        UnattendSharePopup(context, isOpen).show()
    }

    companion object {
        private const val TAG = "WDSUnattendSharePopupService"
        private const val BIZCODE = "bundle_webview"
    }
}
