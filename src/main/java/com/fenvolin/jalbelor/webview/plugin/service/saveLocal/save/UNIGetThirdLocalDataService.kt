/*
 * Handles a route request that reads one stored third-party entry by key, checks its salt, returns
 * the saved content together with its saved parameters, and clears the stored data unless the
 * effective repeat flag is "1". process stores the context, intent and callback in fields first,
 * because every reply path goes through sendCallback, which reads them. Every outcome is reported
 * with Activity.RESULT_OK, and the real outcome is carried in the "code" field of the result
 * Bundle.
 */
package com.fenvolin.jalbelor.webview.plugin.service.saveLocal.save

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.fenvolin.lib.router.RouteIntent
import com.fenvolin.lib.router.callback.IRouteResultCallback
import com.fenvolin.lib.router.service.IRouteService
import com.fenvolin.jalbelor.webview.plugin.service.saveLocal.model.SaveLocalEntry
import com.fenvolin.jalbelor.webview.plugin.service.saveLocal.storage.LocalStorage

class UNIGetThirdLocalDataService(
) : IRouteService {

    /**
     * Set by process. sendCallback reads it, so calling any other method before process throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callback: IRouteResultCallback

    lateinit var context: Context

    lateinit var routeIntent: RouteIntent

    override fun process(
        context: Context,
        routeIntent: RouteIntent,
        callback: IRouteResultCallback
    ) {
        this.context = context
        this.routeIntent = routeIntent
        this.callback = callback

        val extras = routeIntent.extras
        if (extras == null || extras.isEmpty) {
            sendCallback(Result.FAIL_OTHER, "传参为空")
            return
        }

        // The "salt" extra fills value and "repeat" fills version only when present. A missing
        // "key" becomes "", which the next check rejects.
        val entry = getBundleValue(extras)
        if (!processMustParams(entry)) return

        getData(entry)
    }

    private fun getBundleValue(bundle: Bundle): SaveLocalEntry {
        val data = SaveLocalEntry(
            bundle.getString("key", "")
        )

        bundle.getString("salt")?.let {
            data.value = it
        }

        bundle.getString("repeat")?.let {
            data.version = it
        }

        return data
    }

    private fun processMustParams(entry: SaveLocalEntry): Boolean {
        if (entry.key.isNullOrBlank()) {
            // The blank key is echoed back in the reply.
            sendCallback(Result.FAIL_OTHER, "key不能为空", entry.key)
            return false
        }

        return true
    }

    /**
     * key and result default to "", so failure bundles still carry both fields.
     */
    private fun sendCallback(code: Result, message: String, key: String = "", result: String = "") {
        callback.onResult(
            routeIntent, Activity.RESULT_OK,
            Bundle().apply {
                putInt("code", code.getValue())
                putString("message", message)
                putString("key", key)
                putString("result", result)
            }
        )
    }

    private fun getData(entry: SaveLocalEntry) {
        // A key with no stored parameters, or parameters that fail to parse, gets FAIL_NULL_DATA
        // (1).
        val loadParams = LocalStorage.instance.loadParams(entry.key)
            ?: return sendEmptyCallback(entry.key)

        // The salt is checked only when a non-blank salt was stored. For example, stored "abc"
        // with requested "abd" gives FAIL_SALT_ERROR (2), while a blank stored salt accepts any
        // request.
        if (!loadParams.salt.isNullOrBlank() && loadParams.salt != entry.value) {
            return sendCallback(Result.FAIL_SALT_ERROR, "salt不匹配", entry.key)
        }

        val result = LocalStorage.instance.readFile(entry.key)
        // Blank file content is treated the same as missing data.
        if (result.isBlank()) {
            return sendEmptyCallback(entry.key)
        }

        // A requested version of "" or "0" falls back to the stored repeat value. A request of "0"
        // with stored "1" keeps the data, and a request of "2" clears it.
        var repeat = if (entry.version.isNullOrBlank() || entry.version == "0")
            loadParams.repeat else entry.version

        when (repeat) {
            "1" -> {
                // do nothing
            }
            else -> {
                // Any value other than "1", including null, deletes the data before replying. The
                // content is already held in result, so it is still returned. On failure,
                // clearAllSaveData has already sent the reply.
                if (!clearAllSaveData(entry.key)) return
            }
        }

        // The content is placed into the params object so that one JSON string carries both.
        loadParams.value = result

        val returnMsg = try {
             JSON.toJSONString(loadParams)
        } catch (e: Exception) {
            ""
        }

        if (returnMsg.isNullOrBlank() ) {
            return sendEmptyCallback(entry.key)
        }

        sendCallback(Result.SUCCESS, "成功", entry.key, returnMsg)
    }

    private fun sendEmptyCallback(key: String) {
        sendCallback(Result.FAIL_NULL_DATA, "未取得数据", key)
    }

    /**
     * Clears the file first, then the params, then the manifest entry. It stops at the first
     * failure and sends its own FAIL_OTHER reply. removeEntry reports failure when the manifest is
     * null or empty, so clearing fails in that case.
     */
    private fun clearAllSaveData(key: String): Boolean {
        if (!LocalStorage.instance.deleteFile(key)) {
            sendCallback(Result.FAIL_OTHER, "清除文件失败", key)
            return false
        }

        if (!LocalStorage.instance.removeParams(key)) {
            sendCallback(Result.FAIL_OTHER, "清除文件信息失败", key)
            return false
        }

        if (!LocalStorage.instance.removeEntry(key)) {
            sendCallback(Result.FAIL_OTHER, "更新文件清单汇总失败", key)
            return false
        }

        return true
    }

    companion object {
        const val SERVICE_NAME = "UNIGetThirdLocalDataService"
    }

    /**
     * value is the number sent as "code": 0 for success and 1 to 3 for the failures.
     */
    enum class Result(private val value: Int) {
        SUCCESS(0),
        FAIL_NULL_DATA(1),
        FAIL_SALT_ERROR(2),
        FAIL_OTHER(3);

        fun getValue() = value
    }
}
