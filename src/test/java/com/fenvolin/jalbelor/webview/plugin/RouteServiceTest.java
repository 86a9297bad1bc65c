/*
 * Starts route services the way another module would, through KDRouter.service(name) with extras,
 * a Result callback and action(activity), then checks the result code, the returned bundle or a UI
 * side effect. route() drains the main looper after action, so services that post their answer
 * have delivered it before the assertions run. The last test calls
 * WeexNavigationBarPlugin.setMenuOptions directly against MenuActivity and a WebView that records
 * loadUrl, then clicks the resulting item.
 */
package com.fenvolin.jalbelor.webview.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity;
import com.fenvolin.jalbelor.webview.plugin.weex.WeexNavigationBarPlugin;
import com.fenvolin.lib.router.KDRouter;
import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** D-jobs as another module starts them (KDRouter.service(name)), and the Topbar menu handler (C16). */
@RunWith(RobolectricTestRunner.class)
public class RouteServiceTest {

    /**
     * Keeps the last route callback. code starts at 99, so a test can tell whether onResult ran.
     */
    static class Result implements IRouteResultCallback {
        int code = 99;
        Bundle data;
        Exception exception;

        @Override
        public void onResult(RouteIntent intent, int resultCode, Bundle bundle) {
            code = resultCode;
            data = bundle;
        }

        @Override
        public void onException(RouteIntent intent, Exception e) {
            exception = e;
        }
    }

    /**
     * Uses a new Result for each call, so answers from earlier routes in the same test cannot leak
     * into later assertions.
     */
    private static Result route(FragmentActivity activity, String name, Bundle extras) {
        Result result = new Result();
        KDRouter.service(name).putExtras(extras).setCallback(result).action(activity);
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void h5DataToNativeChecksExtrasAndAnswersSuccess() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("key", "k");
        extras.putString("value", "v");
        Result ok = route(activity, "UNIH5DataToNativeSevice", extras);
        // -1 is Activity.RESULT_OK. The service's own outcome is the bundle's code: 0 when stored,
        // 2 when the key or value is missing, and 1 when the value is over maxDiskSize.
        assertEquals(-1, ok.code);
        assertEquals(0, ok.data.getInt("code"));
        Result empty = route(activity, "UNIH5DataToNativeSevice", new Bundle());
        assertEquals(2, empty.data.getInt("code"));
        extras.remove("value");
        assertEquals(2, route(activity, "UNIH5DataToNativeSevice", extras).data.getInt("code"));
        // The value is 1,000,001 characters with maxDiskSize "1", and the size check rejects it
        // with code 1.
        char[] big = new char[1000001];
        java.util.Arrays.fill(big, 'x');
        extras.putString("value", new String(big));
        extras.putString("maxDiskSize", "1");
        assertEquals(1, route(activity, "UNIH5DataToNativeSevice", extras).data.getInt("code"));
    }

    @Test
    public void unattendSharePopupShowsADialog() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putInt("type", 1);
        // Type 1 answers RESULT_OK and leaves an AlertDialog as the latest dialog.
        Result result = route(activity, "WDSUnattendSharePopupService", extras);
        assertEquals(-1, result.code);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * page_alias names each screen, so ClearPageServicePlugin can find the screen named by
     * pageName among the open ones.
     */
    private static BaseWebViewActivity page(String alias) {
        Intent intent = new Intent().putExtra("url", "https://h5.qq.com/" + alias).putExtra("page_alias", alias);
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void clearPageClosesThePagesAboveAndReopensIt() {
        BaseWebViewActivity list = page("MNListPage");
        BaseWebViewActivity above = page("Other");
        Bundle extras = new Bundle();
        extras.putString("pageName", "MNListPage");
        // The route runs from the upper screen. The upper screen finishes, the named screen stays
        // open, and an intent whose action is the page name is started.
        route(above, "ClearPageServicePlugin", extras);
        assertTrue(above.isFinishing());
        assertFalse(list.isFinishing());
        assertEquals("MNListPage", Shadows.shadowOf(above).getNextStartedActivity().getAction());
        // without a page name nothing is cleared
        assertEquals(1, route(list, "ClearPageServicePlugin", new Bundle()).code);
    }

    @Test
    public void scanServicesWithoutTheScanPopupAnswerOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("type", "2");
        // With type "2", UNIH5BarCodeScanService answers result code 1 in this test setup.
        assertEquals(1, route(activity, "UNIH5BarCodeScanService", extras).code);
    }

    /**
     * Implements the listener that the plugin calls. It keeps the last item list and counts
     * invalidations, so the test can check both.
     */
    public static class MenuActivity extends FragmentActivity implements WeexNavigationBarPlugin.MenuOptionsListener {
        List<WeexNavigationBarPlugin.NavigationItem> items = new ArrayList<>();
        int invalidated;

        @Override
        public void addMenu(List<WeexNavigationBarPlugin.NavigationItem> menuList) {
            items = menuList;
        }

        @Override
        public void invalidateMenu() {
            invalidated++;
        }
    }

    @Test
    public void setMenuOptionsGivesTheActivityItemsAndAClickCallsThePage() throws Exception {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        final List<String> loaded = new ArrayList<>();
        // Records loaded URLs instead of loading them, so the click's callback script can be
        // inspected.
        WebView webView = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        WeexNavigationBarPlugin plugin = new WeexNavigationBarPlugin(activity, webView, new CallbackManager());
        // The second entry has an empty name, and only one item reaches the activity. The
        // surviving item keeps type 1 as showAsAction.
        JSONObject params = new JSONObject().put("array", new JSONArray()
                .put(new JSONObject().put("name", "Save").put("type", 1))
                .put(new JSONObject().put("name", "").put("type", 0)));
        // This callback does nothing, because the outcome is checked through MenuActivity.
        plugin.handle("setMenuOptions", params, new ICallback() {
            public void onSuccess(JSONObject data) { }
            public void onFail(String message) { }
            public void onCancel() { }
        });
        assertEquals(1, activity.items.size());
        assertEquals("Save", activity.items.get(0).title);
        assertEquals(1, activity.items.get(0).showAsAction);
        assertEquals(1, activity.invalidated);
        // The click answers the page by loading a script that names setMenuOptionsHandler and
        // carries the clicked item's name.
        activity.items.get(0).listener.onItemClick("Save", 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, loaded.size());
        assertTrue(loaded.get(0), loaded.get(0).contains("\"setMenuOptionsHandler\"") && loaded.get(0).contains("\"name\":\"Save\""));
    }
}
