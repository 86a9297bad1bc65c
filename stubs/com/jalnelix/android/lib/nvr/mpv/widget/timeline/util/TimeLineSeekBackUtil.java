// Stand-in for the video player module's timeline (no player in this host): accepts the seek and logs it.
package com.jalnelix.android.lib.nvr.mpv.widget.timeline.util;

import android.util.Log;

public class TimeLineSeekBackUtil {

    public static final class Util {
        public static final Util INSTANCE = new Util();

        private Util() {
        }

        public void seekToTime(long time) {
            Log.i("TimeLineSeekBackUtil", "seek to " + time);
        }
    }
}
