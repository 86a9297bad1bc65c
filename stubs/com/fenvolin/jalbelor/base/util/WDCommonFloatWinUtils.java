// Stand-in for the app's floating-window helper: remembers the web page shown; the host has no floating window.
package com.fenvolin.jalbelor.base.util;

public class WDCommonFloatWinUtils {
    private static volatile String sCurrentWebUrl = "";

    /** The web screen reports the page it shows ("" when it closes). */
    public static void webViewUrlCheck(String url) {
        sCurrentWebUrl = url == null ? "" : url;
    }

    /** Whether the web screen may close on its close icon; no floating window holds it here. */
    public static boolean WebViewCloseCheck(String url) {
        return true;
    }
}
