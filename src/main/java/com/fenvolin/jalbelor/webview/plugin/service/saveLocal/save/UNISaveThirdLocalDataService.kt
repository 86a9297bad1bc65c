/*
 * Handles a routed request to store a string value under a key. It reads the key, value, scope and
 * optional settings from the intent extras, checks them and enforces a size cap, then persists
 * them through LocalStorage. process first stores the context, intent and callback in lateinit
 * fields, because sendCallback reads them. Each return path sends exactly one callback with
 * RESULT_OK and a code from Result. Saving runs in order: write the value file, record the params
 * with the value cleared, then update the entry list, stopping at the first failure.
 */
package com.fenvolin.jalbelor.webview.plugin.service.saveLocal.save

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.fenvolin.lib.router.RouteIntent
import com.fenvolin.lib.router.callback.IRouteResultCallback
import com.fenvolin.lib.router.service.IRouteService
import com.fenvolin.jalbelor.webview.model.UNISaveThirdLocalDataServiceParams
import com.fenvolin.jalbelor.webview.plugin.service.saveLocal.storage.LocalStorage

class UNISaveThirdLocalDataService: IRouteService {
    lateinit var context: Context
    lateinit var routeIntent: RouteIntent
    lateinit var callback: IRouteResultCallback

    override fun process(context: Context, routeIntent: RouteIntent, callback: IRouteResultCallback) {
        // These assignments must come before any sendCallback call, since reading an unset
        // lateinit callback or routeIntent throws.
        this.context = context
        this.routeIntent = routeIntent
        this.callback = callback

        // 1、校验传参
        // 2、获取 value.scope对应的最大存储空间，判断是否有足够空间
        // 3、写文件：将value内容写入文件
        // 4、记录文件信息

        var bundle = routeIntent.extras
        // Missing or empty extras fail before any params exist, so key and scope are sent back as
        // empty strings.
        if(bundle == null || bundle.isEmpty){
            sendCallback(Result.FAIL_OTHER, "传参为空")
            return
        }
        // 转化参数
        var params = getBundleValue(bundle)

        // 校验参数
        if(!processMustParams(params)){
            return
        }
        // 保存数据
        saveData(params)
    }

    /**
     * 从Bundle中读取参数
     * @param bundle Bundle
     * @return UNISaveThirdLocalDataServiceParams
     */
    private fun getBundleValue(bundle: Bundle): UNISaveThirdLocalDataServiceParams{
        // 处理基础参数
        var key = bundle.getString("key", "")
        var value = bundle.getString("value")
        var scope = bundle.getString("scope","")
        val model = UNISaveThirdLocalDataServiceParams(key, value, scope)
        // saveTime is in whole seconds, e.g. 1,700,000,000,500 ms becomes 1,700,000,000.
        model.saveTime = System.currentTimeMillis() / 1000

        // 处理可选参数
        bundle.getString("salt")?.also{
            model.salt = it
        }
        bundle.getString("repeat")?.also{
            model.repeat = it
        }
        bundle.getString("maxDiskAge")?.also{
            var maxDiskAge = 0
            try {
                maxDiskAge = it.toInt()
            } catch (e: Exception){

            }
            // A non-numeric, zero or negative string leaves the model's default in place, e.g.
            // "abc" parses to nothing and stays 0, while "30" sets 30.
            if(maxDiskAge > 0){
                model.maxDiskAge = maxDiskAge
            }
        }
        bundle.getString("maxDiskSize")?.also{
            var maxDiskSize = 0
            try {
                maxDiskSize = it.toInt()
            } catch (e: Exception){

            }
            if(maxDiskSize > 0){
                model.maxDiskSize = maxDiskSize
            }
        }
        return model
    }

    /**
     * 校验入参
     */
    private fun processMustParams(params: UNISaveThirdLocalDataServiceParams) : Boolean{
        if(params.key.isNullOrBlank()){
            sendCallback(Result.FAIL_OTHER, "key不能为空", params.key, params.scope)
            return false
        }
        if(params.scope.isNullOrBlank()){
            sendCallback(Result.FAIL_OTHER, "scope不能为空", params.key, params.scope)
            return false
        }
        if(params.value.isNullOrBlank()){
            sendCallback(Result.FAIL_OTHER, "value不能为空", params.key, params.scope)
            return false
        }

        // 限制最大存储空间不能超过20m（如果不是目前定义的几个业务），
        var maxDiskSize = if(params.maxDiskSize > 20){
            val saveScopeArray = LocalStorage.instance.getSaveLocalScope()
            if(saveScopeArray != null && saveScopeArray.contains(params.scope)){
                params.maxDiskSize
            } else{
                20
            }
        } else{
            params.maxDiskSize
        }

        // 校验缓存大小空间
        if(params.value.toByteArray().size > maxDiskSize * 1000L * 1000){
            sendCallback(Result.FAIL_DISK_OVERFLOW, "存储大小超阈值", params.key, params.scope)
            return false
        }

        return  true
    }

    /**
     * 回调数据
     */
    private fun sendCallback(result: UNISaveThirdLocalDataService.Result, msg: String = "", key: String = "", scope: String = ""){
        val bundle = Bundle()
        bundle.putInt("code", result.value)
        bundle.putString("message", msg)
        bundle.putString("key", key)
        bundle.putString("scope", scope)
        // The activity result is RESULT_OK even on failure, so callers must read "code" to know
        // the outcome.
        callback.onResult(routeIntent, Activity.RESULT_OK, bundle)
    }

    /**
     * 保存数据(1、写文件；2、记录文件信息)
     */
    private fun saveData(params: UNISaveThirdLocalDataServiceParams){
        // 1、写文件
        if(!LocalStorage.instance.writeFile(params.key, params.value)){
            sendCallback(Result.FAIL_OTHER, "文件保存失败", params.key, params.scope)
            return
        }

        // 2、记录文件信息
        params.value = ""
        if(!LocalStorage.instance.saveParams(params)){
            sendCallback(Result.FAIL_OTHER, "记录文件信息失败", params.key, params.scope)
            return
        }

        // 3、更新文件清单汇总
        if(!LocalStorage.instance.putEntry(params.key, params.saveTime, params.maxDiskAge)){
            sendCallback(Result.FAIL_OTHER, "更新文件清单汇总失败", params.key, params.scope)
            return
        }

        sendCallback(Result.SUCCESS, "保存成功", params.key, params.scope)
    }


    companion object{
        const val SERVICE_NAME = "UNISaveThirdLocalDataService"
    }

    /**
     * value is the number sent under "code" in the callback bundle.
     */
    enum class Result(val value: Int){
        SUCCESS(0),
        FAIL_DISK_OVERFLOW(1), // 存储空间超过上限
        FAIL_OTHER(2)
    }
}
