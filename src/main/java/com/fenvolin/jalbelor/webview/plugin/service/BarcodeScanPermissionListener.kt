/*
 * Turns the outcome of a camera-permission request into a route result. On grant it opens the
 * "BarcodeScanPage" route with the request's extras plus a "_fromService" flag, and relays that
 * page's result or exception to the caller's callback. On denial, never-ask-again or rationale it
 * reports code 1 with an "error" string naming the case. BarcodeScanService builds one listener
 * per request, holding that request's intent, callback and context.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.fenvolin.lib.router.KDRouter
import com.fenvolin.lib.router.RouteIntent
import com.fenvolin.lib.router.callback.IRouteResultCallback
import com.fenvolin.lib.wdpermission.Permission
import com.fenvolin.lib.wdpermission.WDPermission
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener

class BarcodeScanPermissionListener(private val routeIntent: RouteIntent, private val callback: IRouteResultCallback, private val context: Context): VDCommonPDefaultListener() {

    override fun onPermissionGranted() {
        // With no extras on the incoming route, an empty Bundle is used so the flag can still be
        // added.
        val extras = routeIntent.extras ?: Bundle()
        //带参数，标记此跳转来源与扫码服务
        extras.putBoolean("_fromService", true)
        KDRouter.activity("BarcodeScanPage")
                .putExtras(extras)
                .setCallback(object : IRouteResultCallback {
                    override fun onResult(intent: RouteIntent, resultCode: Int, data: Bundle?) {
                        // Whatever resultCode the scan page returns, the caller always sees
                        // RESULT_OK; only the data bundle is passed through.
                        callback.onResult(intent, Activity.RESULT_OK, data);
                    }

                    override fun onException(intent: RouteIntent, exception: Exception?) {
                        callback.onException(intent, exception)
                    }
                }).action(context);
    }

    override fun onNeverAskAgain(wdPermission: WDPermission, permissions: List<Permission>) {
        super.onNeverAskAgain(wdPermission, permissions)
        // Code 1 is the shared failure code for denial, never-ask-again and rationale, so callers
        // can tell them apart only by the "error" value.
        callback.onResult(routeIntent, 1, Bundle().apply {
            putString("error", "onNeverAskAgain");
        });
    }

    override fun onPermissionDenied(wdPermission: WDPermission, permissions: List<Permission>) {
        super.onPermissionDenied(wdPermission, permissions)
        callback.onResult(routeIntent, 1, Bundle().apply {
            putString("error", "onPermissionDenied");
        });
    }

    override fun onShowRationale(wdPermission: WDPermission, permissions: List<Permission>) {
        super.onShowRationale(wdPermission, permissions)
        // Showing a rationale is reported as a failure right away, so no second request is made
        // here.
        callback.onResult(routeIntent, 1, Bundle().apply {
            putString("error", "onShowRationale");
        });
    }
}
