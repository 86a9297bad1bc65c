/*
 * Starts X5 for the process. It stores the configuration in the WDWebX5 singleton so later traces
 * reach its callback, passes the class-loading choice to the SDK and sends an init trace. Unless
 * skipped, it then starts the X5 environment asynchronously. Both SDK finish callbacks mark init
 * finished on the singleton and send their own trace.
 */
package com.qualator.lib.webview;

import android.content.Context;
import android.util.Log;

import com.tencent.smtt.export.external.TbsCoreSettings;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Initialises X5 for the process from a {@link Configuration}.
 */
public class WDWebX5Initializer {

    private static final String TAG = "WDWebView";

    /**
     * Keeps the configuration (its trace callback), sets X5's class loading from launchOption and,
     * unless the system core is forced or X5 init is forbidden, starts the X5 environment; its
     * finish marks {@link WDWebX5#isX5FinishInit()}.
     */
    public static void init(Context context, Configuration configuration) {
        final WDWebX5 webX5 = WDWebX5.getInstance();
        // Stored first so the traceSDK call below already reaches this configuration's callback. A
        // null configuration clears it, and traces then go nowhere.
        webX5.setConfiguration(configuration);

        // Both speedy settings follow one boolean: LAUNCH_SPEEDY gives true, and any other option
        // or a null configuration gives false.
        boolean speedy = configuration != null && configuration.getLaunchOption() == Configuration.LAUNCH_SPEEDY;
        Map<String, Object> tbsSettings = new HashMap<>();
        tbsSettings.put(TbsCoreSettings.TBS_SETTINGS_USE_SPEEDY_CLASSLOADER, speedy);
        tbsSettings.put(TbsCoreSettings.TBS_SETTINGS_USE_DEXLOADER_SERVICE, speedy);
        QbSdk.initTbsSettings(tbsSettings);

        boolean forbid = configuration != null && configuration.isForbidX5Init();
        Map<String, String> params = new HashMap<>();
        params.put("event", "init");
        if (configuration != null) {
            // String.valueOf turns a null app id or name into the text "null" rather than leaving
            // the key out.
            params.put("appId", String.valueOf(configuration.getAppId()));
            params.put("appName", String.valueOf(configuration.getAppName()));
            params.put("launchOption", String.valueOf(configuration.getLaunchOption()));
        }
        params.put("forbidX5Init", String.valueOf(forbid));
        params.put("systemCore", String.valueOf(webX5.isUseSystemCore()));
        params.put("sdkVersion", String.valueOf(QbSdk.getTbsSdkVersion()));
        webX5.traceSDK(params);

        // With the system core forced, init forbidden or no context, the method returns after
        // tracing. isX5FinishInit then stays unchanged until an X5-core WDWebView is created.
        if (webX5.isUseSystemCore() || forbid || context == null) {
            Log.d(TAG, "X5 environment not initialised at start (systemCore=" + webX5.isUseSystemCore() + ", forbid=" + forbid + ")");
            return;
        }
        // The application context is passed when there is one, falling back to the given context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        QbSdk.initX5Environment(appContext, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                webX5.setX5FinishInit(true);
                traceFinish("coreInitFinished", null);
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                webX5.setX5FinishInit(true);
                traceFinish("viewInitFinished", isX5);
            }
        });
    }

    private static void traceFinish(String event, Boolean isX5) {
        Map<String, String> params = new HashMap<>();
        params.put("event", event);
        if (isX5 != null) {
            params.put("isX5", String.valueOf(isX5));
        }
        WDWebX5.getInstance().traceSDK(params);
    }
}
