package com.fenvolin.jalbelor.webview.plugin;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.web.JSBridgeInterceptor;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** A page's bridge calls, delivered the way the web screen hands them to JSBridgeInterceptor. */
public class PluginTestSupport implements ILoader {

    public static final String PAGE_URL = "https://h5.qq.com/test/page.html";

    public final List<String> loaded = new ArrayList<>();
    public final FragmentActivity activity;
    public final JSBridgeInterceptor interceptor;
    private int nextId = 1;

    public PluginTestSupport() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        interceptor = new JSBridgeInterceptor(activity, new CallbackManager());
    }

    @Override
    public void loadUrl(String url) {
        loaded.add(url);
    }

    /** Calls kdbridge://module/identifier with params and returns the callback id used. */
    public String call(String module, String identifier, JSONObject params) throws Exception {
        String id = "cb" + (nextId++);
        String url = "kdbridge://" + module + "/" + identifier + "?param="
                + URLEncoder.encode(params.toString(), "UTF-8") + "&callbackId=" + id;
        interceptor.handleBridgeUrl(PAGE_URL, url, this);
        ShadowLooper.idleMainLooper();
        return id;
    }

    /** The answer the page got for callback id, or null when none came. */
    public JSONObject answer(String id) throws Exception {
        String prefix = "javascript:window.WDJSBridge&&WDJSBridge.callback(" + JSONObject.quote(id) + ",";
        for (String url : loaded) {
            if (url.startsWith(prefix)) {
                return new JSONObject(url.substring(prefix.length(), url.length() - 1));
            }
        }
        return null;
    }

    /** Calls and returns the answer. */
    public JSONObject callAndAnswer(String module, String identifier, JSONObject params) throws Exception {
        return answer(call(module, identifier, params));
    }

    /** Runs the manifest's page for the started Intent, as the system would, and hands its result back to caller. */
    public static void runStartedPage(Activity caller, Intent started) throws Exception {
        String name = caller.getPackageManager().resolveActivity(started, 0).activityInfo.name;
        Activity page = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(started)).create().get();
        ShadowActivity shadow = Shadows.shadowOf(page);
        Shadows.shadowOf(caller).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
    }
}
