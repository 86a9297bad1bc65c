/*
 * Keeps bridge callbacks by string key until remove takes each one back out.
 */
package com.fenvolin.jalbelor.webview.cache;

import android.text.TextUtils;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    private final Map<String, ICallback> CALLBACKS = new HashMap<>();

    public void put(String key, ICallback callback){
        // Null or empty keys are ignored; a repeated key replaces the earlier callback.
        if(!TextUtils.isEmpty(key)){
            CALLBACKS.put(key, callback);
        }
    }

    public ICallback remove(String key){
        if(!TextUtils.isEmpty(key)){
            return CALLBACKS.remove(key);
        }
        return null;
    }
}
