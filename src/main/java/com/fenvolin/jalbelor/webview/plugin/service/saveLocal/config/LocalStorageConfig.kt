package com.fenvolin.jalbelor.webview.plugin.service.saveLocal.config

import com.fenvolin.jalbelor.webview.plugin.service.saveLocal.storage.LocalStorage

/**
 * Settings of the pages' local storage: the scopes that may keep more than 20 MB are the
 * "save_local_scope" list of the "jump_white_list" setting (null when it is not set).
 */
object LocalStorageConfig {

    @JvmStatic
    fun bigDiskScopes(): List<String>? = LocalStorage.instance.getSaveLocalScope()?.map { it.toString() }
}
