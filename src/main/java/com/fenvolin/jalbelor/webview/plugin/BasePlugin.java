/*
 * Shared base for JS bridge plugins that keeps the hosting Activity and an optional
 * CallbackManager given at construction. Subclasses store ICallbacks under string keys with
 * putCallback and take them back with removeCallback. When no manager was supplied, puts are
 * dropped and removes return null. currentPage identifies the host by the Activity's toString, and
 * subclasses use that value as a page key.
 */
package com.fenvolin.jalbelor.webview.plugin;

import android.app.Activity;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;

public abstract class BasePlugin implements IPlugin {
    public static final Logger LOGGER = LoggerFactory.getLogger("JSBridgePlugin");

    /**
     * Request codes for activity results; each constant has a distinct value.
     */
    protected static final int REQ_CODE_ALBUM = 18;
    protected static final int REQ_CODE_CAMERA = 17;
    protected static final int REQ_CODE_HACK = 21;
    protected static final int REQ_CODE_RECORD = 19;
    protected static final int REQ_CODE_SELECT = 20;
    protected static final int REQ_CODE_XY_CENTER = 33;
    protected static final int REQ_CODE_XY_PREVIEW = 34;

    private Activity mActivity;
    private CallbackManager mCallbackManager;

    public BasePlugin(Activity activity, CallbackManager callbackManager) {
        this.mActivity = activity;
        this.mCallbackManager = callbackManager;
    }

    protected Activity getActivity() {
        return mActivity;
    }

    protected String currentPage() {
        // Calls toString on the Activity, so it requires a non-null activity.
        return mActivity.toString();
    }

    protected void putCallback(String key, ICallback callback) {
        if (mCallbackManager != null) {
            mCallbackManager.put(key, callback);
        }
    }

    protected ICallback removeCallback(String key) {
        if (mCallbackManager != null) {
            return mCallbackManager.remove(key);
        } else {
            return null;
        }
    }
}
