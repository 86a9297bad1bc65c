package com.qualator.lib.webview.external.listener;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

/**
 * A load listener that also decides on the page's console messages.
 */
public interface IConsoleLoadListener extends ILoadListener {
    boolean onConsoleMessage(ConsoleMessage consoleMessage);
}
