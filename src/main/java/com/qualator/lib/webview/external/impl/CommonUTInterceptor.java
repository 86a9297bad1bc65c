/*
 * Turns page-finished and page-error reports into analytics events under one event id, adding the
 * active network's detailed state to errors.
 */
package com.qualator.lib.webview.external.impl;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.lib.webview.external.IUTInterceptor;
import com.qualator.lib.webview.util.ParamInfo;

import java.util.HashMap;

public class CommonUTInterceptor implements IUTInterceptor {

    private static final int URL_LOAD_EVENT_ID = 3104;

    @Override
    public void trace(ParamInfo paramInfo) {
        // Names are compared by identity; any other name is ignored.
        if (paramInfo.mParamName == ParamInfo.UT_NAME.UT_PAGE_FINISH) {
            UTEventInfo eventInfo = UTEventInfo.newBuilder()
                    .setEventId(URL_LOAD_EVENT_ID)
                    .setArg1("loadSuccess")
                    .setArg2(paramInfo.mParamMap.get("url"))
                    .setArg3(paramInfo.mParamMap.get("time"))
                    .build();
            WDUT.trackEvent(eventInfo);
        } else if (paramInfo.mParamName == ParamInfo.UT_NAME.UT_PAGE_ERROR) {
            // Error details travel in an extra args map; the finished event has none.
            HashMap argsMap = new HashMap<>();
            argsMap.put("code", paramInfo.mParamMap.get("errorCode"));
            argsMap.put("error", paramInfo.mParamMap.get("description"));
            argsMap.put("network", getNetworkDetailState());

            UTEventInfo eventInfo = UTEventInfo.newBuilder()
                    .setEventId(URL_LOAD_EVENT_ID)
                    .setArg1("loadFailed")
                    .setArg2(paramInfo.mParamMap.get("failingUrl"))
                    .setArg3(paramInfo.mParamMap.get("time"))
                    .setArgs(argsMap)
                    .build();
            WDUT.trackEvent(eventInfo);
        }
    }

    /**
     * Returns "context null" without an application, the detailed-state name such as "CONNECTED"
     * when there is an active network, and "unknown" otherwise or on any exception.
     */
    private String getNetworkDetailState() {
        String stateName = "unknown";
        Application context = WDUT.getApplication();
        if (context == null) {
            return "context null";
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    stateName = networkInfo.getDetailedState().name();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return stateName;
    }
}
