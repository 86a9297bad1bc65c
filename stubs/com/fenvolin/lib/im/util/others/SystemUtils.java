// Stand-in for the IM library's system helpers.
package com.fenvolin.lib.im.util.others;

import android.os.Handler;
import android.os.Looper;

public class SystemUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Runs now on the main thread, else posts to it. */
    public static void runInUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
