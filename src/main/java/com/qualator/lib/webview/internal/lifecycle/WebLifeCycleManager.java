/*
 * Keeps an ordered list of WebLifeCycle listeners and broadcasts resume, pause and destroy to each
 * one in the order it was added. The list is created only on the first add, so remove and every
 * notify method first treat a null or empty list as nothing to do.
 */
package com.qualator.lib.webview.internal.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class WebLifeCycleManager {
    /**
     * Null until the first addWebLifeCycle call; duplicates are accepted, so a listener added
     * twice is notified twice.
     */
    private List<WebLifeCycle> mWebLifeCycleList;
    public WebLifeCycleManager() {
    }

    public void addWebLifeCycle(WebLifeCycle webLifeCycle) {
        if (mWebLifeCycleList == null) {
            mWebLifeCycleList = new ArrayList<WebLifeCycle>();
        }
        mWebLifeCycleList.add(webLifeCycle);
    }

    public boolean removeWebLifeCycle(WebLifeCycle webLifeCycle) {
        if (mWebLifeCycleList == null || mWebLifeCycleList.isEmpty()) {
            return false;
        }
        if (webLifeCycle == null) {
            return false;
        }
        // List.remove drops only the first matching occurrence and returns false if the listener
        // was never added.
        return mWebLifeCycleList.remove(webLifeCycle);
    }

    public void notifyResume() {
        if (mWebLifeCycleList == null || mWebLifeCycleList.isEmpty()) {
            return;
        }
        // Listeners must not add or remove themselves during a notify pass, since the for-each
        // iterator over an ArrayList would then throw ConcurrentModificationException.
        for (WebLifeCycle webLifeCycle : mWebLifeCycleList) {
            webLifeCycle.onResume();
        }
    }

    public void notifyPause() {
        if (mWebLifeCycleList == null || mWebLifeCycleList.isEmpty()) {
            return;
        }
        for (WebLifeCycle webLifeCycle : mWebLifeCycleList) {
            webLifeCycle.onPause();
        }
    }

    public void notifyDestroy() {
        if (mWebLifeCycleList == null || mWebLifeCycleList.isEmpty()) {
            return;
        }
        for (WebLifeCycle webLifeCycle : mWebLifeCycleList) {
            webLifeCycle.onDestroy();
        }
    }

}
