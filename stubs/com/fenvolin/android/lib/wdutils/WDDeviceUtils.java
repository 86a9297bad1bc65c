// Stand-in for the company's device helper: screen size from DisplayMetrics and the app's storage root.
package com.fenvolin.android.lib.wdutils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

public class WDDeviceUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The app's own storage root for saved files: its external files dir, else its internal files dir. */
    public static String getVShopRootDir(Context context) {
        if (context == null) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
