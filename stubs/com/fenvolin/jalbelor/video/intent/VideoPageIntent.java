// Stand-in for the video module's page intent: the video page alias (VideoRecorder / VideoGallery) as a base
// PageIntent (page router) with userId, token and the limits as string extras.
package com.fenvolin.jalbelor.video.intent;

import android.app.Activity;

import com.fenvolin.jalbelor.base.page.intent.PageIntent;

public class VideoPageIntent {

    private final PageIntent pageIntent;

    private VideoPageIntent(Activity activity, String target, String userId, String token) {
        pageIntent = new PageIntent(activity, target).putExtra("userId", userId).putExtra("token", token);
    }

    public static VideoPageIntent videoPage(Activity activity, String target, String userId, String token) {
        return new VideoPageIntent(activity, target, userId, token);
    }

    public VideoPageIntent setMinRecordTime(String v) {
        pageIntent.putExtra("minRecordTime", v);
        return this;
    }

    public VideoPageIntent setMaxRecordTime(String v) {
        pageIntent.putExtra("maxRecordTime", v);
        return this;
    }

    public VideoPageIntent setMinClipTime(String v) {
        pageIntent.putExtra("minClipTime", v);
        return this;
    }

    public VideoPageIntent setMaxClipTime(String v) {
        pageIntent.putExtra("maxClipTime", v);
        return this;
    }

    public VideoPageIntent setScope(String v) {
        pageIntent.putExtra("scope", v);
        return this;
    }

    public PageIntent toPageIntent() {
        return pageIntent;
    }
}
