/*
 * Stores third-party data in three places. The content goes into files under
 * SaveLocalPaths.saveDirectory. The parameters are JSON strings in SaveLocalStorage under the
 * caller's key. A manifest mapping each key to a TimeBean is held as one JSON string under a fixed
 * key. Callers reach the single Store through LocalStorage.instance. Most failures come back as
 * false, null or "" rather than as exceptions.
 */
package com.fenvolin.jalbelor.webview.plugin.service.saveLocal.storage

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONException
import com.fenvolin.lib.appconfig.AppConfigAgent
import com.fenvolin.jalbelor.webview.model.SaveLocalSPBean
import com.fenvolin.jalbelor.webview.model.UNISaveThirdLocalDataServiceParams
import com.fenvolin.jalbelor.webview.plugin.service.saveLocal.SaveLocalPaths
import com.qualator.framework.Framework
import java.io.File
import java.nio.charset.Charset

/**
 * 三方本地数据存储：数据内容存文件，参数和文件清单经SaveLocalStorage保存
 */
@Suppress("UNCHECKED_CAST")
internal class LocalStorage {

    /**
     * Initialized on first access through getAppContext, so Framework.appContext() is read once
     * and then cached.
     */
    private object Static {
        val appContext = Framework.appContext()
    }

    /**
     * 参数、文件清单及数据文件的存取和清理
     */
    internal class Store {

        /**
         * Reads the whole manifest, adds or replaces the key, sets lastTimeStramp to the given
         * time and writes it back. A duplicate key overwrites the earlier TimeBean.
         */
        fun putEntry(key: String, time: Long, version: Int): Boolean = with(loadSpBean()) {
            if (map == null) map = HashMap<String, SaveLocalSPBean.TimeBean>()
            map.put(key, SaveLocalSPBean.TimeBean(time, version))
            lastTimeStramp = time
            saveSpBean(this)
        }

        fun removeEntry(cacheKey: String?): Boolean = with(loadSpBean()) {
            // Returns false without saving when the manifest has no entries. Removing an absent
            // key from a non-empty map still saves and returns true.
            if (map == null || map.isEmpty()) return false
            map.remove(cacheKey)
            // The timestamp is in seconds, whereas putEntry stores whatever time the caller
            // passes.
            lastTimeStramp = System.currentTimeMillis() / 1000
            return saveSpBean(this)
        }

        private fun loadSpBean(): SaveLocalSPBean {
            val json = SaveLocalStorage.getString(getAppContext(), "SP_WDSaveLocalSPAllController", "")
            // Both a missing manifest and unparsable JSON yield a fresh bean, so an unreadable
            // manifest is replaced on the next save.
            if (TextUtils.isEmpty(json)) {
                return SaveLocalSPBean()
            }
            val spBean: SaveLocalSPBean = try {
                JSON.parseObject(json, SaveLocalSPBean::class.java)
            } catch (e: Exception) {
                SaveLocalSPBean()
            }
            return spBean
        }

        /**
         * Returns true only when serialization and saving complete without throwing.
         */
        private fun saveSpBean(spBean: SaveLocalSPBean?): Boolean {
            var result: Boolean = false
            if (spBean != null) {
                try {
                    val json = JSON.toJSONString(spBean)
                    SaveLocalStorage.saveString(getAppContext(), "SP_WDSaveLocalSPAllController", json)
                    result = true
                } catch (e: Exception) {
                }
            }
            return result
        }

        fun saveParams(saveParams: UNISaveThirdLocalDataServiceParams): Boolean {
            var result = false
            try {
                SaveLocalStorage.saveString(
                    getAppContext(),
                    saveParams.key,
                    JSON.toJSONString(saveParams)
                )
                result = true
            } catch (e: Exception) {
            }
            return result
        }

        fun loadParams(key: String): UNISaveThirdLocalDataServiceParams? {
            return try {
                // The elvis return exits loadParams with null when nothing is stored under the
                // key. Only JSONException is caught, so other exceptions propagate to the caller.
                JSON.parseObject(
                    SaveLocalStorage.getString(getAppContext(), key, null) ?: return null,
                    UNISaveThirdLocalDataServiceParams::class.java
                )
            } catch (e: JSONException) {
                null
            }
        }

        fun removeParams(key: String): Boolean {
            var result = false
            try {
                SaveLocalStorage.removeString(getAppContext(), key)
                result = true
            } catch (e: Exception) {
            }
            return result
        }

        /**
         * Overwrites the file with the string's bytes. If writing throws, the partial file is
         * deleted and false is returned.
         */
        fun writeFile(fileName: String, value: String): Boolean {
            ensureDir()
            val saveFile = resolveSaveFile(fileName) ?: return false
            if (!saveFile.exists()) {
                saveFile.createNewFile()
            }
            return try {
                saveFile.outputStream().use {
                    value.byteInputStream().copyTo(it)
                    it.flush()
                }
                saveFile.exists()
            } catch (e: Exception) {
                saveFile.delete()
                false
            }
        }

        fun deleteFile(fileName: String): Boolean {
            ensureDir()
            val saveFile = resolveSaveFile(fileName) ?: return false
            return try {
                // A file that does not exist counts as deleted and returns true.
                !saveFile.exists() || saveFile.delete()
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Returns "" for a rejected path, a missing file or a read error, so callers cannot tell
         * these apart from empty content.
         */
        fun readFile(fileName: String): String {
            ensureDir()
            val saveFile = resolveSaveFile(fileName) ?: return ""
            if (!saveFile.exists()) return ""
            return try {
                saveFile.inputStream().use { it.readBytes() }.toString(Charset.defaultCharset())
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Keeps only paths whose canonical form lies strictly inside the save directory. The
         * trailing separator stops a sibling such as "save2" from matching "save". For example,
         * "../x" resolves outside and gives null, and "" resolves to the directory itself, which
         * also gives null.
         */
        private fun resolveSaveFile(fileName: String): File? {
            return try {
                val saveFile = File(SaveLocalPaths.saveDirectory, fileName)
                val basePath = File(SaveLocalPaths.saveDirectory, ".").canonicalPath
                val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
                if (saveFile.canonicalPath.startsWith(prefix)) saveFile else null
            } catch (e: Exception) {
                null
            }
        }

        /**
         * mkdir creates only the last directory level. Errors are swallowed, and later existence
         * checks absorb them.
         */
        private fun ensureDir() {
            with(File(SaveLocalPaths.saveDirectory)) {
                try {
                    if (!exists()) {
                        mkdir()
                    }
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Reads the "jump_white_list" config and returns its "save_local_scope" array. It returns
         * null when the config is empty or any step throws.
         */
        fun getSaveLocalScope(): JSONArray? {
            return try {
                val config =
                    AppConfigAgent.getConfigParams(Framework.appContext(), arrayOf("jump_white_list"))
                if (!TextUtils.isEmpty(config)) JSON.parseObject(config)
                    .getJSONArray("save_local_scope") else null
            } catch (e: Exception) {
                null
            }
        }

    }

    internal companion object {
        /**
         * The one shared Store that all callers use.
         */
        val instance = Store()

        fun getAppContext(): Context = Static.appContext

    }

}
