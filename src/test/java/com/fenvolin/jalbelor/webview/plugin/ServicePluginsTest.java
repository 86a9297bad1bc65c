package com.fenvolin.jalbelor.webview.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.share.widget.ShareLayout;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.router.KDRouter;
import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.fenvolin.lib.router.service.IRouteService;
import com.qualator.lib.webview.cookie.WDCookieManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** C24-C32 service handlers from the page's bridge call; D4, D6, D7 route services as another module calls them. */
@RunWith(RobolectricTestRunner.class)
public class ServicePluginsTest {

    private HttpServer server;
    private final Map<String, String> answers = new HashMap<>();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        AppConfigAgent.setConfig(null);
    }

    /** The network replacement's server answers POST <base>/<path> with body (no body: HTTP 404). */
    private void serve(String path, String body) throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                ex.getRequestBody().readAllBytes();
                String a = answers.get(ex.getRequestURI().getPath());
                byte[] out = (a == null ? "{}" : a).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(a == null ? 404 : 200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            server.start();
            AppConfigAgent.setConfig(new JSONObject().put("network", new JSONObject()
                    .put("base_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api")));
        }
        answers.put("/api/" + path, body);
    }

    private static String ok(String result) {
        return "{\"status\":{\"code\":0,\"message\":\"\"},\"result\":" + result + "}";
    }

    private static JSONObject await(PluginTestSupport page, String id) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            JSONObject answer = page.answer(id);
            if (answer != null) {
                return answer;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static JSONObject failJson(JSONObject answer) throws Exception {
        assertEquals("fail", answer.getString("status"));
        return new JSONObject(answer.getString("message"));
    }

    private static void clickFirstItem(Dialog dialog) {
        LinearLayout rows = (LinearLayout) dialog.findViewById(android.R.id.content).getTag();
        ((ShareLayout) rows.getChildAt(0)).getItemView(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String clip(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    // C24
    @Test
    public void shareServiceSharesAndEchoesTheParams() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        JSONObject params = new JSONObject("{\"type\":6,\"title\":\"T\",\"link\":\"https://h5.qq.com/a\"}");
        JSONObject answer = page.callAndAnswer("service", "ShareService", params);
        assertEquals("success", answer.getString("status"));
        assertEquals(0, answer.getJSONObject("result").getInt("code"));
        assertEquals(params.toString(), answer.getJSONObject("result").getString("originParams"));
        assertEquals("https://h5.qq.com/a", clip(page.activity));

        JSONObject unknownType = failJson(page.callAndAnswer("service", "ShareService", new JSONObject("{\"type\":0}")));
        assertEquals(-1, unknownType.getInt("code"));
    }

    @Test
    public void sharePopupItemClickSharesItsParamsAndClosesThePopup() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        String id = page.call("service", "SharePopupViewService", new JSONObject("{\"source\":\"s\",\"shares\":[{\"title\":\"Row\","
                + "\"items\":[{\"title\":\"Copy\",\"shareParams\":{\"type\":6,\"link\":\"https://h5.qq.com/p\"}}]}]}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickFirstItem(dialog);
        JSONObject result = page.answer(id).getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        assertEquals("Copy", new JSONObject(result.getJSONObject("result").getString("item")).getString("title"));
        assertEquals("https://h5.qq.com/p", clip(page.activity));
        assertFalse(dialog.isShowing());

        assertEquals(-1, failJson(page.callAndAnswer("service", "SharePopupViewService", new JSONObject())).getInt("code"));
        JSONObject empty = failJson(page.callAndAnswer("service", "SharePopupViewService", new JSONObject("{\"shares\":[]}")));
        assertEquals(-2, empty.getInt("code"));
    }

    @Test
    public void sharePanelItemClickSharesTheDataOfItsKey() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        String panel = "{\"ifr\":0,\"view\":{\"shares\":[{\"items\":[{\"title\":\"Copy\",\"cKey\":\"k\"}]}]},\"data\":{\"k\":%s}}";
        String id = page.call("service", "SharePanelService",
                new JSONObject(String.format(panel, "{\"type\":6,\"link\":\"https://h5.qq.com/n\"}")));
        clickFirstItem(ShadowDialog.getLatestDialog());
        JSONObject result = page.answer(id).getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        JSONObject data = new JSONObject(result.getJSONObject("result").getString("data"));
        assertEquals(6, new JSONObject(data.getString("k")).getInt("type"));
        assertEquals("https://h5.qq.com/n", clip(page.activity));

        String bad = page.call("service", "SharePanelService", new JSONObject(String.format(panel, "{\"type\":42}")));
        clickFirstItem(ShadowDialog.getLatestDialog());
        assertEquals(-2, failJson(page.answer(bad)).getInt("code"));
        assertEquals(-1, failJson(page.callAndAnswer("service", "SharePanelService", new JSONObject())).getInt("code"));
    }

    // C25
    @Test
    public void locationServiceAnswersTheLastFixOrMinusOne() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PluginTestSupport page = new PluginTestSupport();
        assertEquals("-1", page.callAndAnswer("service", "UNILocationService", new JSONObject())
                .getJSONObject("result").getString("code"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setAltitude(8);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject result = page.callAndAnswer("service", "UNILocationService", new JSONObject()).getJSONObject("result");
        assertEquals("0", result.getString("code"));
        assertEquals(31.25, result.getJSONObject("result").getDouble("latitude"), 1e-9);
        assertEquals(121.5, result.getJSONObject("result").getDouble("longitude"), 1e-9);
    }

    // C26
    @Test
    public void tokenAndCookieServicesUseTheSignedInAccount() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        assertEquals("fail", page.callAndAnswer("service", "ACRefreshTokenService", new JSONObject()).getString("status"));
        assertEquals("fail", page.callAndAnswer("service", "ACUpdateCookieService", new JSONObject()).getString("status"));

        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit()
                .putBoolean("sp_key_unit_account_isLogin", true).putString("sp_key_unit_account_token", "t1").commit();
        // no stored cookies: the cookie update falls back to the token refresh
        assertEquals("0", page.callAndAnswer("service", "ACUpdateCookieService", new JSONObject())
                .getJSONObject("result").getString("code"));

        SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).edit().putString("sp_key_unit_account_cookies",
                "[{\"name\":\"wdtoken\",\"value\":\"abc\",\"domain\":\".cookie.qq.com\"}]").commit();
        assertEquals("success", page.callAndAnswer("service", "ACUpdateCookieService", new JSONObject()).getString("status"));
        assertTrue(WDCookieManager.getInstance().getCookie("https://cookie.qq.com/").contains("wdtoken=abc"));
    }

    // C27
    @Test
    public void userCertOpensTheCredentialPageForTheServerState() throws Exception {
        serve("verification/getVerifyInfo/1.0", ok("{\"verify_detail\":{\"status\":1,\"cert_status\":3}}"));
        PluginTestSupport page = new PluginTestSupport();
        JSONObject answer = await(page, page.call("service", "VFUserCertService", new JSONObject()));
        assertEquals(0, answer.getJSONObject("result").getInt("status"));
        assertEquals("ACUserCredentCommitPage", shadowOf(page.activity).getNextStartedActivity().getAction());

        serve("verification/getVerifyInfo/1.0", ok("{}"));
        assertEquals("fail", await(page, page.call("service", "VFUserCertService", new JSONObject())).getString("status"));
        serve("verification/getVerifyInfo/1.0", "{\"status\":{\"code\":5,\"message\":\"no\"}}");
        JSONObject failed = await(page, page.call("service", "VFUserCertService", new JSONObject()));
        assertEquals(1, failed.getJSONObject("result").getInt("status"));
    }

    // C28 and C32 shareShop (the shop the request answered)
    @Test
    public void shopInfoIsAnsweredAndShareShopShowsTheShareSheet() throws Exception {
        serve("shop/getShopInfo/1.0", ok("{\"shopId\":\"7\",\"shopName\":\"S\",\"shopUrl\":\"https://h5.qq.com/s/7\"}"));
        PluginTestSupport page = new PluginTestSupport();
        JSONObject answer = await(page, page.call("service", "SMGetShopInfoService", new JSONObject()));
        assertEquals("7", answer.getJSONObject("result").getJSONObject("result").getString("shopId"));

        page.call("service", "shareShop", new JSONObject());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shopInfoServerFailureAnswersTheErrorBody() throws Exception {
        serve("shop/getShopInfo/1.0", "{\"status\":{\"code\":3,\"message\":\"closed\"}}");
        PluginTestSupport page = new PluginTestSupport();
        JSONObject answer = await(page, page.call("service", "SMGetShopInfoService", new JSONObject()));
        assertEquals("success", answer.getString("status"));
        assertEquals(3, answer.getJSONObject("result").getJSONObject("status").getJSONObject("status").getInt("code"));
    }

    // C29
    @Test
    public void chatServicesBroadcastTheChatIntent() throws Exception {
        serve("im/exchangeUid/1.0", ok("{\"uid\":778}"));
        PluginTestSupport page = new PluginTestSupport();
        final List<Intent> chats = new ArrayList<>();
        LocalBroadcastManager.getInstance(page.activity.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chats.add(intent);
            }
        }, new IntentFilter("qualator.im.intent.action.CHAT"));

        JSONObject answer = await(page, page.call("service", "IMChatService", new JSONObject("{\"id\":\"u9\",\"type\":1}")));
        assertEquals("success", answer.getString("status"));
        page.callAndAnswer("service", "IMGroupChatService", new JSONObject("{\"groupId\":\"g1\",\"groupType\":2}"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, chats.size());
        assertEquals("778", chats.get(0).getStringExtra("imId"));
        assertFalse(chats.get(0).getBooleanExtra("isGroupChat", true));
        assertEquals("g1", chats.get(1).getStringExtra("groupId"));
        assertEquals(2, chats.get(1).getIntExtra("groupType", 0));
        assertTrue(chats.get(1).getBooleanExtra("isGroupChat", false));

        serve("im/exchangeUid/1.0", "{\"status\":{\"code\":9,\"message\":\"no such user\"}}");
        JSONObject failed = await(page, page.call("service", "IMChatService", new JSONObject("{\"id\":\"u0\",\"type\":2}")));
        assertEquals("no such user", failed.getString("message"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, chats.size());
    }

    // C30
    @Test
    public void recordVideoOpensTheRecorderAndAnswersItsResult() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        String id = page.call("service", "UNIRecordVideoService", new JSONObject("{\"maxRecordTime\":\"15\"}"));
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("VideoRecorder", started.intent.getAction());
        assertEquals(19, started.requestCode);
        assertEquals("15", started.intent.getStringExtra("maxRecordTime"));
        page.interceptor.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("data", "{\"url\":\"v.mp4\"}"));
        ShadowLooper.idleMainLooper();
        JSONObject result = page.answer(id).getJSONObject("result");
        assertEquals(0, result.getInt("status"));
        assertEquals("v.mp4", result.getJSONObject("result").getString("url"));
    }

    @Test
    public void selectVideoCancelledAnswersMinusTwo() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        String id = page.call("service", "UNISelectVideoService", new JSONObject());
        assertEquals(20, shadowOf(page.activity).getNextStartedActivityForResult().requestCode);
        page.interceptor.onActivityResult(20, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(-2, page.answer(id).getJSONObject("result").getInt("status"));
    }

    // C31: the route another module gives the service name
    public static class GoodsShareRoute implements IRouteService {
        @Override
        public void process(Context context, RouteIntent intent, IRouteResultCallback callback) {
            Bundle b = new Bundle();
            b.putString("shared", intent.getStringExtra("goodsId"));
            callback.onResult(intent, Activity.RESULT_OK, b);
        }
    }

    @Test
    public void boostbusServicesAnswerWhatTheRouteGives() throws Exception {
        KDRouter.routeClass("GoodsShareService");
        Field f = KDRouter.class.getDeclaredField("sRoutes");
        f.setAccessible(true);
        Properties routes = (Properties) f.get(null);
        routes.setProperty("GoodsShareService", GoodsShareRoute.class.getName());
        try {
            PluginTestSupport page = new PluginTestSupport();
            JSONObject answer = page.callAndAnswer("service", "GoodsShareService", new JSONObject("{\"goodsId\":\"g7\"}"));
            assertEquals("g7", answer.getJSONObject("result").getString("shared"));
            // no module routes this name here: the router's exception reaches the page as "service error"
            JSONObject failed = page.callAndAnswer("service", "SUImUnreadCountService", new JSONObject());
            assertEquals("service error", failed.getString("message"));
        } finally {
            routes.remove("GoodsShareService");
        }
    }

    // C32
    @Test
    public void shopPluginAnswersSettingsAndLogsEvents() throws Exception {
        AppConfigAgent.setConfig(new JSONObject("{\"shop\":{\"theme\":\"dark\"}}"));
        PluginTestSupport page = new PluginTestSupport();
        assertEquals("dark", page.callAndAnswer("service", "getAppConfig", new JSONObject("{\"key\":\"shop.theme\"}"))
                .getJSONObject("result").getString("result"));
        assertNull(page.callAndAnswer("service", "getAppConfig", new JSONObject()));

        page.call("service", "reportExposureEvent", new JSONObject("{\"doid\":\"d1\",\"page\":\"home\"}"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SendStatisticsLog")) {
            logged |= item.msg.contains("event 2201") && item.msg.contains("doid=d1");
        }
        assertTrue(logged);
    }

    // D4
    @Test
    public void miniProgramWithoutWeChatShowsTheDialogOnTheTopActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("id", "gh_1");
        extras.putString("path", "pages/index");
        KDRouter.service("UNIMiniProgramService").putExtras(extras).action(activity);
        ShadowLooper.idleMainLooper();
        assertEquals("请先安装微信才能打开", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // D6
    @Test
    public void cloudVideoSeekSeeksOnlyToAPositiveTime() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (String time : new String[]{"abc", "0", "1500"}) {
            Bundle extras = new Bundle();
            extras.putString("time", time);
            KDRouter.service("CloudVideoSeekService").putExtras(extras).action(activity);
        }
        List<ShadowLog.LogItem> seeks = ShadowLog.getLogsForTag("TimeLineSeekBackUtil");
        assertEquals(1, seeks.size());
        assertEquals("seek to 1500", seeks.get(0).msg);
    }

    // D7
    static class Result implements IRouteResultCallback {
        int code = 99;
        Bundle data;

        @Override
        public void onResult(RouteIntent intent, int resultCode, Bundle bundle) {
            code = resultCode;
            data = bundle;
        }

        @Override
        public void onException(RouteIntent intent, Exception e) {
        }
    }

    @Test
    public void barcodeScanWithCameraPermissionOpensTheScanPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("from", "order");
        Result result = new Result();
        KDRouter.service("BarcodeScanService").putExtras(extras).setCallback(result).action(activity);
        ShadowLooper.idleMainLooper();
        Intent scan = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("BarcodeScanPage", scan.getAction());
        assertTrue(scan.getBooleanExtra("_fromService", false));
        assertEquals("order", scan.getStringExtra("from"));
        shadowOf(activity).receiveResult(scan, Activity.RESULT_FIRST_USER, new Intent().putExtra("code", "690123"));
        assertEquals(-1, result.code);
        assertEquals("690123", result.data.getString("code"));
    }

    @Test
    public void barcodeScanWithoutPermissionOrActivityAnswersOne() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Result denied = new Result();
        KDRouter.service("BarcodeScanService").setCallback(denied).action(activity);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(1, denied.code);
        assertEquals("onNeverAskAgain", denied.data.getString("error"));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        Result noActivity = new Result();
        KDRouter.service("BarcodeScanService").setCallback(noActivity).action(RuntimeEnvironment.getApplication());
        assertEquals(1, noActivity.code);
    }
}
