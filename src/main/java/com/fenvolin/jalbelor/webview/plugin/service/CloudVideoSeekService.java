/*
 * Route service that reads a "time" string from the intent extras, parses it as a long and, when
 * it is positive, seeks the timeline to it. process does not call the result callback.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.fenvolin.lib.router.service.IRouteService;
import com.jalnelix.android.lib.nvr.mpv.widget.timeline.util.TimeLineSeekBackUtil;

public class CloudVideoSeekService implements IRouteService {

    @Override
    public void process(Context context, RouteIntent intent, IRouteResultCallback callback) {
        Bundle bundle = intent.getExtras();
        String timeStr = bundle != null ? bundle.getString("time", "0") : "0";
        long time = 0;
        try {
            time = Long.parseLong(timeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Missing extras, a missing key, unparsable text (logged and left at 0), zero and negative
        // values all skip the seek; for example, "1500" seeks to 1500.
        if (time > 0) {
            TimeLineSeekBackUtil.Util.INSTANCE.seekToTime(time);
        }
    }
}
