// Stand-in for the app's online debug report: writes the trace to logcat.
package com.fenvolin.jalbelor.analytics.util;

import android.util.Log;

public class OnlineDebugReportUtils {
    public static final String WEBVIEW_TRACE_ID = "webview_trace";

    public static void sendDebugLog(boolean isError, String module, String action, String traceId, String message) {
        Log.println(isError ? Log.ERROR : Log.DEBUG, "OnlineDebugReport",
                "[" + module + "] " + action + " (" + traceId + ") " + message);
    }
}
