package com.qualator.lib.webview.external;

import com.qualator.lib.webview.util.ParamInfo;

/**
 * Receives the page load traces (finish, error) of the web view client.
 */
public interface IUTInterceptor {
    void trace(ParamInfo paramInfo);
}
