package com.qualator.lib.webview.external;

import com.tencent.smtt.sdk.WebSettings;

/**
 * Lets the creator's user adjust the settings; the returned object becomes the creator's settings.
 */
public interface IWebSettingsCallback {
    WebSettings updateSettings(WebSettings settings);
}
