/*
 * Returns the display width and height in pixels from the context's current display metrics. The
 * context must not be null, because neither method checks it.
 */
package com.qualator.lib.wdfinancial.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, from the context's display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
