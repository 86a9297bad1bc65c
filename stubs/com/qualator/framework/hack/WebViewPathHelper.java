// Stand-in for the framework's WebView path helper: the host ships no local Chrome resources APK, so no path.
package com.qualator.framework.hack;

public class WebViewPathHelper {

    /** Path of a locally installed Chrome/WebView resources APK, or null when the host has none. */
    public static String getChromeResourcesPath() {
        return null;
    }
}
