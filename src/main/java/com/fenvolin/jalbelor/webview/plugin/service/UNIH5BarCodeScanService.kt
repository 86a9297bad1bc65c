/*
 * Controls the open scan popup from H5 by a "type" code. "1" resumes or pauses scanning, "2" sets
 * the torch, "3" closes the popup, and "4" vibrates. Each handled type reports RESULT_OK and
 * returns. An unknown type, or a top activity that is not a WebViewScancodePopup, reports code 1.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.app.Activity
import android.content.Context
import com.fenvolin.lib.router.RouteIntent
import com.fenvolin.lib.router.callback.IRouteResultCallback
import com.fenvolin.lib.router.service.IRouteService
import com.fenvolin.jalbelor.boostbus.api.IPageService
import com.qualator.framework.Framework

/**
 * 用于操作扫描弹窗的能力，包括是否启动／暂停扫码，是否开启／关闭手电筒，关闭扫描弹窗，以及震动
 */
class UNIH5BarCodeScanService : IRouteService {
    override fun process(context: Context, routeIntent: RouteIntent, iRouteResultCallback: IRouteResultCallback) {
        // A missing key gives "", and missing extras give null; both fall to the else branch and
        // fail.
        val type = routeIntent.extras?.getString("type", "")
        // Only the exact string "true" counts, so "TRUE" or "1" mean false (pause, torch off).
        val status = "true" == routeIntent.extras?.getString("status", "false")

        val topActivity: Activity? = (Framework.service("page_service") as? IPageService)?.topActivity
        if (topActivity is WebViewScancodePopup) {
            when (type) {
                "1" -> {
                    if (status) {
                        topActivity.resumeScan()
                    } else {
                        topActivity.pauseScan()
                    }
                    iRouteResultCallback.onResult(routeIntent, Activity.RESULT_OK, null)
                    // Returning here skips the failure callback below, which is reached only when
                    // no type matched.
                    return
                }
                "2" -> {
                    topActivity.setTorch(status)
                    iRouteResultCallback.onResult(routeIntent, Activity.RESULT_OK, null)
                    return
                }
                "3" -> {
                    topActivity.finish()
                    iRouteResultCallback.onResult(routeIntent, Activity.RESULT_OK, null)
                    return
                }
                "4" -> {
                    topActivity.playVibrate()
                    iRouteResultCallback.onResult(routeIntent, Activity.RESULT_OK, null)
                    return
                }
                else -> {

                }
            }
            // 上述没有匹配成功，失败
            iRouteResultCallback.onResult(routeIntent, 1, null)
        } else {
            iRouteResultCallback.onResult(routeIntent, 1, null)
        }
    }
}
