/*
 * Answers the JS bridge call "statusBarHeight" with three fields. statusBarHeight is the status
 * bar height in dp, homeBarHeight is the navigation bar height in dp, and isConcaveScreen is "1"
 * or "0" for a top-centred display cutout. The navigation bar height is non-zero only when
 * hasNavigationBar is true and the real display height exceeds the app's display height. A JSON
 * error is reported as onFail("").
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.fenvolin.android.lib.wdutils.WDDeviceUtils;
import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.fenvolin.jalbelor.webview.util.StatusBarUtils;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBarHeightPlugin extends BasePlugin {


    public StatusBarHeightPlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public List<String> identifiers() {
        List<String> identifies = new ArrayList<>();
        identifies.add("statusBarHeight");
        return identifies;
    }

    @Override
    public void handle(String identifier, JSONObject jsonObject, ICallback iCallback) {
        // Any other identifier is ignored and the callback is never called.
        if ("statusBarHeight".equals(identifier)) {
            reportStatusBarHeight(jsonObject, iCallback);
        }
    }

    private void reportStatusBarHeight(JSONObject jsonObject, ICallback iCallback) {
        JSONObject result = new JSONObject();
        try {
            // Heights are measured in pixels and converted to dp with px2dip before being
            // reported.
            result.put("statusBarHeight",WDSystemUtils.px2dip(getActivity(),StatusBarUtils.getStatusBarHeight(getActivity())) );
            result.put("homeBarHeight",WDSystemUtils.px2dip(getActivity(), getNavigationBarHeight(getActivity())));
            result.put("isConcaveScreen",isConcaveScreen(getActivity()) ? "1":"0");
            iCallback.onSuccess(result);
        } catch (JSONException e) {
            e.printStackTrace();
            iCallback.onFail("");
        }
    }

    /**
     * 是否是刘海屏或者凹陷屏
     */
    private boolean isConcaveScreen(Activity activity) {
        // Detection works only from API 28 on, where DisplayCutout exists; earlier versions return
        // false. Any exception, such as null window insets before the view is attached, also
        // yields false.
        try {
            View decorView = activity.getWindow().getDecorView();
            if (decorView == null) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                if (cutout != null) {
                    Log.e("GetBarHeightPlugin",cutout.toString());
                    List<Rect> rects = cutout.getBoundingRects();
                    if (rects != null && rects.size() != 0) {
                        for (Rect rect : rects) {
                            if (isTopCutoutRect(activity, rect)) {
                                return true;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A cutout counts only when its top is 0, its centre lies within 50 px of the screen centre,
     * its height is at least min(status bar, 32dp) and its width is at least a fifth of the
     * screen. Example: screen 1080, status bar 80 px, 32dp = 96 px, giving a minimum of 80. A rect
     * with left 420, width 240, height 90 and top 0 has centre 540, and 90 ≥ 80 and 240 ≥ 216, so
     * it is true.
     */
    private boolean isTopCutoutRect(Context context, Rect rect) {
        if (rect == null) {
            return false;
        }
        int width = rect.width();
        int height = rect.height();
        if (width == 0 || height == 0) {
            return false;
        }
        int topDistanceY = rect.top;
        int left = rect.left;
        int centerX = left + width / 2;
        int screenWidth = WDDeviceUtils.getScreenWidth(context);

        int statusBarHeight = StatusBarUtils.getStatusBarHeight(getActivity());
        int statusBarHeightDefault = WDSystemUtils.dip2px(context, 32);

        //判断刘海中心是否在屏幕中间
        boolean isInCenterScreen = (Math.abs(centerX - (screenWidth/2)) <= 50);
        //刘海儿高度至少为状态栏高度与32dp中的较小值,且整体宽度至少为屏幕1/5
        boolean isCutoutTop = (topDistanceY == 0 && isInCenterScreen && (height >= Math.min(statusBarHeight,statusBarHeightDefault)) && (width >= (screenWidth / 5)));
        return isCutoutTop;
    }

    /**
     * 获得虚拟导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        if (hasNavigationBar(context) && isRealHeightLarger(context)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
            return 0;
        } else {
            Log.e("GetBarHeightPlugin","--没有虚拟导航 或者虚拟导航隐藏--");
            return 0;
        }
    }

    /**
     * 判断是否存在虚拟按键栏
     */
    public static boolean hasNavigationBar(Context context) {
        // Starts from the framework bool config_showNavigationBar. The system property
        // qemu.hw.mainkeys set to "1", or the setting navigationbar_is_min set to 1, overrides it
        // to false, while the property "0" overrides it to true. If reflection fails, the resource
        // value stands.
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavBar = false;
        if (id > 0) {
            hasNavBar = res.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            int navigationBarIsMin = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                navigationBarIsMin = Settings.System.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
            } else {
                navigationBarIsMin = Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0);
            }
            //判断内部函数是否设置隐藏导航栏，或者是否拉伸了屏幕
            if ("1".equals(navBarOverride) || 1 == navigationBarIsMin) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavBar;
    }

    /**
     * 判断屏幕真实高度是否大于屏幕显示高度
     */
    private static boolean isRealHeightLarger(Context context) {
        // 获取屏幕真实高度
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getRealMetrics, called by reflection, fills in the full physical height. If the call
        // fails, the real height stays 0, so the method returns false.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int realHeightPixels = 0;
        try {
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, displayMetrics);
            realHeightPixels = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            realHeightPixels = 0;
        }

        // 屏幕显示高度
        int screenTotalHeightPixels = context.getResources().getDisplayMetrics().heightPixels;

        // 当屏幕真实高度比屏幕显示高度大时，虚拟导航栏显现
        int compareHeight = realHeightPixels - screenTotalHeightPixels;
        // The bar counts as visible only when the real height is strictly larger. For example, a
        // real height of 2340 against a display height of 2208 gives 132 and returns true, while
        // equal heights return false.
        if (compareHeight <= 0) {
            return false;
        }
        return true;
    }


    @Override
    public String module() {
        return "WDJSBridge";
    }
}
