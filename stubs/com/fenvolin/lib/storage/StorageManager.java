// Stand-in for the company's storage library: named SharedPreferences stores.
package com.fenvolin.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /** The named store; the library's multi-process flag has no meaning in a single-process host. */
    public SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean multiProcess) {
        return context.getSharedPreferences(name, mode);
    }
}
