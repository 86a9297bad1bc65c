package com.qualator.lib.webview.internal.lifecycle;

/**
 * Lifecycle calls a page host forwards to its web view.
 */
public interface WebLifeCycle {

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
