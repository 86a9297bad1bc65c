// Stand-in for the app base's business helpers: temp files, storage sub-folders, share text, exception logging.
package com.fenvolin.jalbelor.base.util;

import android.content.Context;
import android.util.Log;

import com.qualator.framework.Framework;

import java.io.File;
import java.io.IOException;

public class WDBusinessUtils {
    private static final String TAG = "WDBusinessUtils";

    /** A new empty .jpg file in the app's (external, else internal) cache dir; null when it cannot be made. */
    public static File createTempFile() {
        Context context = Framework.appContext();
        if (context == null) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        } catch (IOException e) {
            Log.e(TAG, "create temp file failed", e);
            return null;
        }
    }

    /** Sub-folder of the storage root for saved images. */
    public static String getImagesDir() {
        return "images";
    }

    /** Sub-folder of the storage root for saved QR codes. */
    public static String getQRCodeDir() {
        return "qrcode";
    }

    /** Share text as it goes out: never null, without surrounding blanks. */
    public static String getShareFilterString(String text) {
        return text == null ? "" : text.trim();
    }

    public static void dealWithException(Throwable e) {
        Log.e(TAG, "caught exception", e);
    }
}
