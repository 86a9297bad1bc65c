/*
 * Reads the status bar height from the platform dimen resource, and sets or clears the
 * light-status-bar flag on an activity's decor view, which turns the bar's text and icons dark or
 * light.
 */
package com.fenvolin.jalbelor.webview.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具：高度，以及状态栏文字/图标的深浅
 */
public class StatusBarUtils {

    /**
     * 状态栏高度（px），取系统 dimen status_bar_height，没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // getIdentifier returns 0 when the resource is absent, so only a positive id is read.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 深色状态栏文字/图标（用于浅色背景）
     */
    public static void setDarkStatusBar(Activity activity) {
        setLightStatusBarFlag(activity, true);
    }

    /**
     * 浅色状态栏文字/图标（用于深色背景）
     */
    public static void setLightStatusBar(Activity activity) {
        setLightStatusBarFlag(activity, false);
    }

    private static void setLightStatusBarFlag(Activity activity, boolean darkIcons) {
        // The flag exists from API 23 (M). Below that, or with no activity or window, nothing
        // changes.
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Only the light-status-bar bit is set or cleared. Other system UI flags already on the
        // decor view are kept.
        int flags = decorView.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
