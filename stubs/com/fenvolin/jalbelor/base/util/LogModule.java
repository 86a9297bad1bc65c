// Stand-in for the app base's analytics module names.
package com.fenvolin.jalbelor.base.util;

public enum LogModule {
    WEBVIEW, WEEX
}
