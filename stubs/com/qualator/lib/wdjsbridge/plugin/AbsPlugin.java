// Stand-in for the JS bridge library's base plugin bound to an activity.
package com.qualator.lib.wdjsbridge.plugin;

import android.app.Activity;
import android.content.Context;

import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

public abstract class AbsPlugin<T extends ICallback> implements IPlugin {
    private final Activity mActivity;

    public AbsPlugin(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }
}
