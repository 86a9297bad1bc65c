/*
 * Pushes saved parameters to Flutter: the params bean is serialized with fastjson, its entries are
 * copied into a HashMap, and the map is sent under params.key.
 */
package com.fenvolin.jalbelor.webview.plugin.service

import com.alibaba.fastjson.JSONObject
import com.fenvolin.jalbelor.webview.model.UNISaveThirdLocalDataServiceParams
import com.jalnelix.android.lib.nvr.flutter.FlutterHelper

class SendToFlutterTask(private val params: UNISaveThirdLocalDataServiceParams) : Runnable {
    override fun run() {
        // The round trip through a JSON string turns the bean's properties into key/value entries.
        val parseObject = JSONObject.parseObject(JSONObject.toJSONString(params))
        val arrayMap = HashMap<String, Any>()

        for (entry in parseObject.entries) {
            arrayMap[entry.key] = entry.value
        }
        FlutterHelper.sendMessageToFlutter(params.key, arrayMap)
    }
}
