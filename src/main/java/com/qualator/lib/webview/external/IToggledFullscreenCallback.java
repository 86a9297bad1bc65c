package com.qualator.lib.webview.external;

/**
 * Told when a page video enters or leaves fullscreen.
 */
public interface IToggledFullscreenCallback {
    void toggledFullscreen(boolean fullscreen);
}
