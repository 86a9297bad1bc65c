package com.qualator.lib.webview.internal.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class WebLifeCycleManager {
    private List<WebLifeCycle> mWebLifeCycleList;
    public WebLifeCycleManager() {
    }

    public void addWebLifeCycle(WebLifeCycle mWebLifeCycle) {
        if (mWebLifeCycleList == null) {
            mWebLifeCycleList = new ArrayList<WebLifeCycle>();
        }
        mWebLifeCycleList.add(mWebLifeCycle);
    }

    public boolean removeWebLifeCycle(WebLifeCycle mWebLifeCycle) {
        if (mWebLifeCycleList == null || mWebLifeCycleList.isEmpty()) {
            return false;
        }
        if (mWebLifeCycle == null) {
            return false;
        }
        return mWebLifeCycleList.remove(mWebLifeCycle);
    }

    public void notifyResume() {
        if (mWebLifeCycleList == null || mWebLifeCycleList.isEmpty()) {
            return;
        }
        for (WebLifeCycle mWebLifeCycle : mWebLifeCycleList) {
            mWebLifeCycle.onResume();
        }
    }

    public void notifyPause() {
        if (mWebLifeCycleList == null || mWebLifeCycleList.isEmpty()) {
            return;
        }
        for (WebLifeCycle mWebLifeCycle : mWebLifeCycleList) {
            mWebLifeCycle.onPause();
        }
    }

    public void notifyDestroy() {
        if (mWebLifeCycleList == null || mWebLifeCycleList.isEmpty()) {
            return;
        }
        for (WebLifeCycle mWebLifeCycle : mWebLifeCycleList) {
            mWebLifeCycle.onDestroy();
        }
    }

}
