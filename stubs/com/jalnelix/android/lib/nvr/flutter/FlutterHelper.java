// Stand-in for the app's Flutter bridge (no Flutter engine in this host): accepts the message and logs it.
package com.jalnelix.android.lib.nvr.flutter;

import android.util.Log;

import java.util.Map;

public class FlutterHelper {

    public static void sendMessageToFlutter(String key, Map<String, Object> message) {
        Log.i("FlutterHelper", "to Flutter " + key + ": " + message);
    }
}
