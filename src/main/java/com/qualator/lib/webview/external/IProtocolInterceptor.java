package com.qualator.lib.webview.external;

import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.WDWebCreator;

/**
 * Protocol (JS bridge) channel of a web view: receives the prompt() and WDJSInterface messages.
 * A null webView means the creator's system WebView sent the message.
 */
public interface IProtocolInterceptor {

    /** Called once while the creator is built, e.g. to add user-agent tokens. */
    void extensionConfig(WDWebCreator config);

    /**
     * @param url       the page url (or prompt message)
     * @param bridgeUrl the protocol data
     * @return true when handled
     */
    boolean handle(WebView webView, String url, String bridgeUrl);
}
