// Stand-in for the app base's user-behaviour statistics: writes each event to logcat.
package com.fenvolin.jalbelor.base.util;

import android.content.Context;
import android.util.Log;

import com.qualator.framework.Framework;

import java.util.Arrays;

public class SendStatisticsLog {
    private static final String TAG = "SendStatisticsLog";

    /** An event named by a string resource, with one key/value and optional extra values. */
    public static void sendUserLog(LogModule module, int eventResId, String key, String value, String... extras) {
        Log.i(TAG, "[" + module + "] " + eventName(eventResId) + " " + key + "=" + value
                + (extras == null || extras.length == 0 ? "" : " " + Arrays.toString(extras)));
    }

    public static void startSendUserLog(EventId eventId, LogModule module, String doDes, String doType, String doId,
                                        String themeId, String source, String page, boolean realTime, boolean upload) {
        Log.i(TAG, "[" + module + "] event " + eventId.id + " doDes=" + doDes + ", dotype=" + doType + ", doid=" + doId
                + ", themeid=" + themeId + ", source=" + source + ", page=" + page);
    }

    public static void startSendUserLog(String doDes, String doType, String doId, String themeId, String source,
                                        boolean realTime, boolean upload) {
        Log.i(TAG, "log doDes=" + doDes + ", dotype=" + doType + ", doid=" + doId + ", themeid=" + themeId
                + ", source=" + source);
    }

    private static String eventName(int resId) {
        Context context = Framework.appContext();
        if (context != null) {
            try {
                return context.getString(resId);
            } catch (Exception ignored) {
                // a resource the app does not ship: fall back to the id
            }
        }
        return "0x" + Integer.toHexString(resId);
    }
}
