// Stand-in for the share module's share outcome callback (answered on the main thread; failures show a toast).
package com.fenvolin.jalbelor.share.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fenvolin.jalbelor.share.model.ShareInfo;

public abstract class ShareHandleCallback {

    protected final Context context;

    public ShareHandleCallback(Context context) {
        this.context = context;
    }

    /** The share was handed to its target (platform: a message such as the target's name). */
    public void onFinished(ShareInfo shareInfo, CharSequence platform) {
        Log.i("Share", "finished " + platform + " " + shareInfo);
    }

    public void onFailed(ShareInfo shareInfo, CharSequence platform) {
        Log.w("Share", "failed " + platform + " " + shareInfo);
        if (context != null && !TextUtils.isEmpty(platform)) {
            Toast.makeText(context, platform, Toast.LENGTH_SHORT).show();
        }
    }
}
