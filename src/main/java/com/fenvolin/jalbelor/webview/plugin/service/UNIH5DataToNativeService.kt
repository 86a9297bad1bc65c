/*
 * Handles a key/value store request from H5. Parameters are read from the extras and validated,
 * then saveData reports success, and SendToFlutterTask is posted to the UI thread. process stores
 * the context, intent and callback in the lateinit fields before anything else, because
 * sendCallback reads them; each new call overwrites them. Every outcome is sent with RESULT_OK,
 * and the real result goes in the bundle's "code".
 */
package com.fenvolin.jalbelor.webview.plugin.service

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.fenvolin.lib.im.util.others.SystemUtils
import com.fenvolin.lib.router.RouteIntent
import com.fenvolin.lib.router.callback.IRouteResultCallback
import com.fenvolin.lib.router.service.IRouteService
import com.fenvolin.jalbelor.webview.model.UNISaveThirdLocalDataServiceParams
import com.fenvolin.jalbelor.webview.plugin.service.saveLocal.config.LocalStorageConfig

/**
 * 前端存储下沉
 */
class UNIH5DataToNativeService : IRouteService {
    companion object {
        const val SERVICE_NAME = "UNIH5DataToNativeSevice"
    }

    /**
     * These are set at the start of each process call; sendCallback would throw if it ran before
     * them.
     */
    lateinit var context: Context
    lateinit var routeIntent: RouteIntent
    lateinit var callback: IRouteResultCallback

    override fun process(context: Context, routeIntent: RouteIntent, callback: IRouteResultCallback) {
        this.context = context
        this.routeIntent = routeIntent
        this.callback = callback

        // Null or empty extras report FAIL_OTHER and leave process, so params only ever holds the
        // parsed value.
        val params = if (routeIntent.extras == null || routeIntent.extras!!.isEmpty) {
            sendCallback(Result.FAIL_OTHER, "传参为空")
            return
        } else {
            getBundleValue(routeIntent.extras!!)
        }
        // On failure the callback has already been sent, and returning skips both the save and the
        // Flutter push.
        if (!processMustParams(params)) return
        saveData(params);

        // 在UI线程把数据传递给flutter
        SystemUtils.runInUIThread(SendToFlutterTask(params));
    }

    private fun getBundleValue(bundle: Bundle): UNISaveThirdLocalDataServiceParams {
        val params = UNISaveThirdLocalDataServiceParams(
            bundle.getString("key") ?: "",
            bundle.getString("value"),
            bundle.getString("scope") ?: ""
        )
        // saveTime is in whole seconds, not milliseconds.
        params.saveTime = (System.currentTimeMillis() / 1000)
        bundle.getString("salt")?.let {
            params.salt = it
        }
        bundle.getString("repeat")?.let {
            params.repeat = it
        }
        bundle.getString("maxDiskAge")?.let {
            // Values that do not parse or are not positive keep the default: "abc" becomes 0 and
            // "-5" stays negative, so both are ignored, while "30" is set.
            var intValue = 0
            try {
                intValue = it.toInt()
            } catch (e: Exception) {
            }
            if (intValue > 0) {
                params.maxDiskAge = intValue
            }
        }
        bundle.getString("maxDiskSize")?.let {
            var intValue = 0
            try {
                intValue = it.toInt()
            } catch (e: Exception) {
            }
            if (intValue > 0) {
                params.maxDiskSize = intValue
            }
        }
        return params
    }

    /**
     * 处理必填参数，返回结果表示关键参数是否全部满足
     */
    private fun processMustParams(params: UNISaveThirdLocalDataServiceParams): Boolean {
        // key和value不能为空
        if (params.key.isNullOrBlank()) {
            // getBundleValue turns a missing key into "", which the blank check catches here.
            sendCallback(Result.FAIL_OTHER, "key不能为空", params.key, params.scope)
            return false
        }

        if (params.scope.isNullOrBlank()) {
            // The scope defaults before the value check, so a value failure reports scope
            // "default".
            params.scope = "default";
        }

        if (params.value.isNullOrBlank()) {
            sendCallback(Result.FAIL_OTHER, "value不能为空", params.key, params.scope)
            return false
        }

        // 超过20M的存储空间只对配置中的scope生效
        val maxDiskSize = if (params.maxDiskSize > 20) {
            if (LocalStorageConfig.bigDiskScopes()?.contains(params.scope) == true) {
                params.maxDiskSize
            } else {
                20
            }
        } else {
            params.maxDiskSize
        }
        // 存储内容超过maxDiskSize存储空间
        if (params.value.toByteArray().size > maxDiskSize * 1000L * 1000) {
            sendCallback(Result.FAIL_DISK_OVERFLOW, "存储大小超阀值", params.key, params.scope)
            return false
        }
        return true
    }

    /**
     * The outcome travels in "code" (a Result value) and "message"; the route result code is
     * always RESULT_OK.
     */
    private fun sendCallback(result: Result, message: String = "", key: String = "", scope: String = "") {
        Bundle().apply {
            putInt("code", result.value)
            putString("message", message)
            putString("key", key)
            putString("scope", scope)
        }.also { bundle ->
            callback.onResult(routeIntent, Activity.RESULT_OK, bundle)
        }
    }

    /**
     * 存储数据操作
     */
    private fun saveData(params: UNISaveThirdLocalDataServiceParams) {
        // 以下只是mock下存储的流程
        sendCallback(Result.SUCCESS, "保存成功", params.key, params.scope)
    }

    /**
     * The value field is what goes into the callback bundle's "code".
     */
    enum class Result(val value: Int) {
        SUCCESS(0),             //存储成功
        FAIL_DISK_OVERFLOW(1),  //存储大小超阀值
        FAIL_OTHER(2),          //其他错误
    }
}
