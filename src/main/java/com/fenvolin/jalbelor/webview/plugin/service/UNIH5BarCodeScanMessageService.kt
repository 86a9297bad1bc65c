/*
 * Relays a message from native code to the H5 page in the scan popup. It reads "module",
 * "identifier" and "datas" from the extras. If the top activity from "page_service" is a
 * WebViewScancodePopup, it calls callH5ByCmd and reports RESULT_OK; otherwise it reports code 1.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.app.Activity
import android.content.Context
import com.fenvolin.lib.router.RouteIntent
import com.fenvolin.lib.router.callback.IRouteResultCallback
import com.fenvolin.lib.router.service.IRouteService
import com.fenvolin.jalbelor.boostbus.api.IPageService
import com.qualator.framework.Framework
import org.json.JSONObject

/**
 * 消息推送给js
 */
class UNIH5BarCodeScanMessageService : IRouteService {
    override fun process(context: Context, routeIntent: RouteIntent, iRouteResultCallback: IRouteResultCallback) {
        val module = routeIntent.extras?.getString("module")
        val identifier = routeIntent.extras?.getString("identifier")
        val datas = routeIntent.extras?.getString("datas")
        // Missing module or identifier returns without calling the callback, so the caller gets no
        // result at all.
        if (module == null || identifier == null) return

        val topActivity: Activity? = (Framework.service("page_service") as? IPageService)?.topActivity
        if (topActivity is WebViewScancodePopup) {
            // A null datas makes org.json drop the key, so the page then receives an empty object.
            topActivity.callH5ByCmd(module, identifier, JSONObject().apply { put("datas", datas) })
            iRouteResultCallback.onResult(routeIntent, Activity.RESULT_OK, null)
        } else {
            iRouteResultCallback.onResult(routeIntent, 1, null)
        }
    }
}
