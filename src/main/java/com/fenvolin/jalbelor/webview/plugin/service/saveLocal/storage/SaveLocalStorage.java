/*
 * Static helpers that keep JS local storage strings in a SharedPreferences store obtained from
 * StorageManager. The key-only methods use the fixed store "webview_save_local". The lower-level
 * methods take a store name and fall back to the package name when it is empty. Writes use apply,
 * so they return before the value is persisted to disk.
 */
package com.fenvolin.jalbelor.webview.plugin.service.saveLocal.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.lib.storage.StorageManager;

class SaveLocalStorage {



    public static final void saveString(Context c, String key, String value) {
        putValue(c, "webview_save_local", key, value);
    }

    public static String getString(Context c, String key, String defaultValue) {
        return getStringOrDefault(c, "webview_save_local", key, defaultValue);
    }


    /**
     * An empty stored string is treated like a missing one, and any exception while reading also
     * yields defaultValue. For example, a stored "" returns the default.
     */
    public static String getStringOrDefault(Context c, String domain, String key, String defaultValue) {
        try {
            String ret = getRawString(c, domain, key);
            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static void removeString(Context c, String key) {
        removeKey(c, "webview_save_local", key);
    }

    public static void removeKey(Context c, String storeName, String key) {
        SharedPreferences sp = getPreferences(c, storeName);

        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key);
        edit.apply();
    }


    public static void putValue(Context c, String storeName, String key, Object value) {
        // Empty keys and null values are silently ignored: nothing is stored and nothing is
        // removed. Other values are saved as their String.valueOf text, so an Integer 5 reads back
        // as "5".
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }
        SharedPreferences sp = getPreferences(c, storeName);

        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, String.valueOf(value));
        edit.apply();
    }

    private static String getRawString(Context c, String storeName, String key) {
        SharedPreferences sp = getPreferences(c, storeName);
        return sp.getString(key, null);
    }

    public static SharedPreferences getPreferences(Context c, String storeName) {
        if (TextUtils.isEmpty(storeName)) {
            // An empty store name maps to the package-named store, so null and "" share one store.
            storeName = c.getPackageName();
        }

        return StorageManager.getInstance().getSharedPreferences(c, storeName, Context.MODE_PRIVATE, true);
    }

}
