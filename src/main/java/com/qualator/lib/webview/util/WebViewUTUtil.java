/*
 * Logs every page console message and, for error-level messages only, sends an analytics event
 * with the page url, the message, its source and its line.
 */
package com.qualator.lib.webview.util;

import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

import java.util.HashMap;

/**
 * Analytics of the web view: page console errors.
 */
public class WebViewUTUtil {

    private static final String TAG = "WDWebView";
    /**
     * The event id under which console errors are tracked. arg1 names the kind, arg2 is the page
     * url and arg3 is the message text.
     */
    private static final int CONSOLE_ERROR_EVENT_ID = 3105;

    /**
     * Every console message goes to logcat; error messages are also reported with the page url.
     */
    public static void reportWebViewConsoleMsg(String url, ConsoleMessage consoleMessage) {
        // A null message is neither logged nor reported.
        if (consoleMessage == null) {
            return;
        }
        Log.d(TAG, "console[" + consoleMessage.messageLevel() + "] " + consoleMessage.message()
                + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
        if (consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR) {
            return;
        }
        // Source and line go in the extra args map. The line number is stored as a decimal string,
        // so 42 becomes "42".
        HashMap<String, String> args = new HashMap<>();
        args.put("sourceId", consoleMessage.sourceId());
        args.put("lineNumber", String.valueOf(consoleMessage.lineNumber()));
        UTEventInfo eventInfo = UTEventInfo.newBuilder()
                .setEventId(CONSOLE_ERROR_EVENT_ID)
                .setArg1("consoleError")
                .setArg2(url)
                .setArg3(consoleMessage.message())
                .setArgs(args)
                .build();
        WDUT.trackEvent(eventInfo);
    }
}
