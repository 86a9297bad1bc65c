// Stand-in for the app framework: holds the Application and creates this app's services by name.
package com.qualator.framework;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class Framework {
    private static final Map<String, String> SERVICES = new HashMap<>();
    private static final Map<String, Object> INSTANCES = new HashMap<>();
    private static Application sApp;

    static {
        SERVICES.put("boostbus_service", "com.fenvolin.jalbelor.boostbus.BoostbusServiceImpl");
        SERVICES.put("page_service", "com.fenvolin.jalbelor.boostbus.PageServiceImpl");
        SERVICES.put("page_action_service", "com.fenvolin.jalbelor.boostbus.PageActionServiceImpl");
        SERVICES.put("image_service", "com.fenvolin.jalbelor.image.ImageServiceImpl");
        SERVICES.put("wx_service", "com.fenvolin.jalbelor.share.WechatServiceImpl");
        SERVICES.put("share_service", "com.fenvolin.jalbelor.share.ShareServiceImpl");
        SERVICES.put("unitAccount_service", "com.fenvolin.jalbelor.account.UnitAccountServiceImpl");
        SERVICES.put("unitSubAccount_service", "com.fenvolin.jalbelor.subaccount.UnitSubAccountServiceImpl");
        SERVICES.put("ShopManagerService", "com.fenvolin.jalbelor.shop.management.ShopManagerServiceImpl");
        SERVICES.put("location_service", "com.fenvolin.jalbelor.location.LocationServiceImpl");
        SERVICES.put("VerificaitonService", "com.fenvolin.jalbelor.verification.VerificationServiceImpl");
    }

    public static synchronized void init(Application application) {
        if (sApp != application) {
            // a new application (a new Robolectric test) gets new services
            INSTANCES.clear();
        }
        sApp = application;
        com.qualator.framework.install.HostRuntimeArgs.mApplication = application;
    }

    public static Application app() {
        return sApp;
    }

    public static Context appContext() {
        return sApp == null ? null : sApp.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    public static <T> T service(String name) {
        String className = SERVICES.get(name);
        if (className == null) {
            return null;
        }
        synchronized (Framework.class) {
            Object instance = INSTANCES.get(name);
            if (instance == null) {
                try {
                    instance = Class.forName(className).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    android.util.Log.e("Framework", "cannot create service " + name, e);
                    return null;
                }
                INSTANCES.put(name, instance);
            }
            return (T) instance;
        }
    }
}
