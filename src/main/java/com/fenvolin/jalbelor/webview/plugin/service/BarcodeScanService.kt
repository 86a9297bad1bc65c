/*
 * Entry point of the scan route. It builds a permission listener for this request and asks
 * WDPermission for the camera permission, which needs a FragmentActivity.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.Manifest
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.fenvolin.lib.router.RouteIntent
import com.fenvolin.lib.router.callback.IRouteResultCallback
import com.fenvolin.lib.router.service.IRouteService
import com.fenvolin.lib.wdpermission.WDPermission

/**
 * 扫码能力服务：申请相机权限后打开扫码页
 */
class BarcodeScanService : IRouteService {
    override fun process(context: Context, routeIntent: RouteIntent, iRouteResultCallback: IRouteResultCallback) {
        val listener = BarcodeScanPermissionListener(routeIntent, iRouteResultCallback, context)
        // Any other context fails at once with code 1 and null data, and the listener is never
        // called.
        if (context is FragmentActivity) {
            WDPermission(context)
                    .request(listener, Manifest.permission.CAMERA);
        } else {
            // 非Activity无法申请权限，直接返回失败
            iRouteResultCallback.onResult(routeIntent, 1, null);
        }
    }
}
