package com.qualator.lib.webview;

import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

/**
 * Process-wide X5 state: whether X5 finished initialising, whether the system core is forced,
 * and the configuration (its trace callback) given at init.
 */
public class WDWebX5 {

    private static volatile WDWebX5 sInstance;

    private volatile boolean mX5FinishInit;
    private volatile boolean mUseSystemCore;
    private volatile Configuration mConfiguration;

    private WDWebX5() {
    }

    public static WDWebX5 getInstance() {
        if (sInstance == null) {
            synchronized (WDWebX5.class) {
                if (sInstance == null) {
                    sInstance = new WDWebX5();
                }
            }
        }
        return sInstance;
    }

    /**
     * True once the X5 environment reported its init finished or an X5-core web view was made.
     */
    public boolean isX5FinishInit() {
        return mX5FinishInit;
    }

    void setX5FinishInit(boolean finished) {
        mX5FinishInit = finished;
    }

    /**
     * Forces every web view of the process onto the system core.
     */
    public void useSystemCore() {
        mUseSystemCore = true;
        QbSdk.forceSysWebView();
    }

    public boolean isUseSystemCore() {
        return mUseSystemCore;
    }

    void setConfiguration(Configuration configuration) {
        mConfiguration = configuration;
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }

    private ITbsTraceCallback traceCallback() {
        Configuration configuration = mConfiguration;
        return configuration != null ? configuration.getTbsTraceCallback() : null;
    }

    void traceWebView(Map<String, String> params) {
        ITbsTraceCallback callback = traceCallback();
        if (callback != null) {
            callback.traceWebView(params);
        }
    }

    void traceSDK(Map<String, String> params) {
        ITbsTraceCallback callback = traceCallback();
        if (callback != null) {
            callback.traceSDK(params);
        }
    }

    public void traceCookieHook(Map<String, String> params) {
        ITbsTraceCallback callback = traceCallback();
        if (callback != null) {
            callback.traceCookieHook(params);
        }
    }
}
