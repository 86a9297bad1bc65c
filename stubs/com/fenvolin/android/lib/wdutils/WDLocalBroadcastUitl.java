// Stand-in for the company's in-app broadcast helper: LocalBroadcastManager.
package com.fenvolin.android.lib.wdutils;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WDLocalBroadcastUitl {

    public static boolean sendBroadcast(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
