// Stand-in for the company's analytics (UT) SDK: events go to logcat; the device id is a stored random UUID.
package com.jalnelix.android.lib.ut;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.qualator.framework.Framework;

import java.util.UUID;

public class WDUT {

    public static void trackEvent(UTEventInfo eventInfo) {
        if (eventInfo != null) {
            Log.i("WDUT", eventInfo.toString());
        }
    }

    public static Application getApplication() {
        return Framework.app();
    }

    /** This install's analytics id, made on first use and kept in the app's preferences. */
    public static synchronized String getCUIDSync() {
        Application app = Framework.app();
        if (app == null) {
            return "";
        }
        SharedPreferences sp = app.getSharedPreferences("wdut", Application.MODE_PRIVATE);
        String cuid = sp.getString("cuid", null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cuid", cuid).apply();
        }
        return cuid;
    }
}
