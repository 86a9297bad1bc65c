// Stand-in for the JS bridge library: dispatches kdbridge://<module>/<identifier>?param=..&callbackId=..
// calls from a page to the first added plugin claiming them, answers through the page's ILoader.
package com.qualator.lib.wdjsbridge.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.qualator.lib.wdjsbridge.interfaces.IActivityPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;
import com.qualator.lib.wdjsbridge.interfaces.IPlugin;
import com.qualator.lib.wdjsbridge.security.ISecurityCheck;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class JSBridge {
    private static final String TAG = "JSBridge";
    public static final String USER_AGENT_FIELD = "KDJSBridge/1.0";
    public static final String MSG_NOT_SUPPORTED = "not supported";
    public static final String MSG_SECURITY = "security check failed";
    public static final String MSG_BAD_PARAM = "param is not a JSON object";

    private final Context mContext;
    private final List<IPlugin> mPlugins = new ArrayList<>();
    private ISecurityCheck mSecurityCheck;

    private JSBridge(Context context) {
        mContext = context;
    }

    public static JSBridge create(Context context) {
        return new JSBridge(context);
    }

    /** The token the web view adds to its user agent so pages know the bridge is there. */
    public static String userAgentField() {
        return USER_AGENT_FIELD;
    }

    public Context getContext() {
        return mContext;
    }

    public JSBridge addPlugin(IPlugin plugin) {
        if (plugin != null) {
            mPlugins.add(plugin);
        }
        return this;
    }

    public List<IPlugin> getPlugins() {
        return new ArrayList<>(mPlugins);
    }

    public void setSecurityCheck(ISecurityCheck securityCheck) {
        mSecurityCheck = securityCheck;
    }

    /**
     * Handles one bridge URL sent by the page at pageUrl. Runs on the main thread (posted there when
     * called from another thread, e.g. a JavascriptInterface).
     */
    public void handle(final String pageUrl, final String bridgeUrl, final ILoader loader, final String[] schemes) {
        if (JSCallback.onMainThread()) {
            dispatch(pageUrl, bridgeUrl, loader, schemes);
        } else {
            JSCallback.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    dispatch(pageUrl, bridgeUrl, loader, schemes);
                }
            });
        }
    }

    private void dispatch(String pageUrl, String bridgeUrl, ILoader loader, String[] schemes) {
        Protocol.Request request = Protocol.parse(bridgeUrl, schemes);
        if (request == null) {
            Log.w(TAG, "not a bridge url: " + bridgeUrl);
            return;
        }
        ICallback callback = new JSCallback(request.callbackId, loader);
        if (!passSecurityCheck(pageUrl)) {
            Log.w(TAG, "security check failed for page " + pageUrl + ": " + bridgeUrl);
            callback.onFail(MSG_SECURITY);
            return;
        }
        JSONObject params = new JSONObject();
        if (request.param != null && !request.param.trim().isEmpty()) {
            try {
                params = new JSONObject(request.param);
            } catch (JSONException e) {
                callback.onFail(MSG_BAD_PARAM);
                return;
            }
        }
        IPlugin plugin = findPlugin(request.module, request.identifier);
        if (plugin == null) {
            callback.onFail(MSG_NOT_SUPPORTED);
            return;
        }
        try {
            plugin.handle(request.identifier, params, callback);
        } catch (RuntimeException e) {
            Log.e(TAG, "plugin " + plugin.getClass().getName() + " failed on " + request.module + "." + request.identifier, e);
            callback.onFail(String.valueOf(e.getMessage()));
        }
    }

    private boolean passSecurityCheck(String pageUrl) {
        if (mSecurityCheck == null) {
            return true;
        }
        Pair<Boolean, String> config = mSecurityCheck.getWhiteDomainConfig();
        if (config == null || !Boolean.TRUE.equals(config.first)) {
            return true;
        }
        if (pageUrl == null || config.second == null) {
            return false;
        }
        try {
            return Pattern.compile(config.second).matcher(pageUrl).matches();
        } catch (PatternSyntaxException e) {
            Log.e(TAG, "bad white list " + config.second, e);
            return false;
        }
    }

    private IPlugin findPlugin(String module, String identifier) {
        for (IPlugin plugin : mPlugins) {
            if (module.equals(plugin.module())) {
                List<String> identifiers = plugin.identifiers();
                if (identifiers != null && identifiers.contains(identifier)) {
                    return plugin;
                }
            }
        }
        return null;
    }

    /** Hands an activity result to every activity plugin, in the order they were added. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IPlugin plugin : new ArrayList<>(mPlugins)) {
            if (plugin instanceof IActivityPlugin) {
                ((IActivityPlugin) plugin).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Calls the page: loads javascript:window.WDJSBridge&&WDJSBridge.receive("<module>","<method>",<params>)
     * through the loader on the main thread; callback (may be null) hears success once it is handed on.
     */
    public void callH5(String module, String method, JSONObject params, ILoader loader, ICallback callback) {
        String script = "javascript:window.WDJSBridge&&WDJSBridge.receive(" + JSONObject.quote(module == null ? "" : module)
                + "," + JSONObject.quote(method == null ? "" : method) + "," + (params == null ? "{}" : params.toString()) + ")";
        load(loader, script);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /** callH5 without a module: the module argument is "". */
    public void callH5(String method, JSONObject params, ILoader loader, ICallback callback) {
        callH5("", method, params, loader, callback);
    }

    static void load(final ILoader loader, final String script) {
        if (loader == null) {
            Log.w(TAG, "no loader for " + script);
            return;
        }
        if (JSCallback.onMainThread()) {
            loader.loadUrl(script);
        } else {
            JSCallback.mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    loader.loadUrl(script);
                }
            });
        }
    }
}
