/*
 * Checks service handlers reached two ways: bridge calls through a new PluginTestSupport per test,
 * and route services started through KDRouter as another module would start them. Handlers that
 * call the network hit a local HttpServer, which reads per-path bodies from the answers map.
 * serve() starts that server once per test and points AppConfigAgent's base_url at it under /api;
 * tearDown stops it and clears the config. Handlers that answer later are polled by await(), and
 * failCode decodes the JSON message of a fail answer.
 */
package com.fenvolin.jalbelor.webview.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.share.widget.ShareLayout;
import com.fenvolin.jalbelor.webview.plugin.RouteServiceTest.Result;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.lib.router.KDRouter;
import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.fenvolin.lib.router.service.IRouteService;
import com.qualator.lib.webview.cookie.WDCookieManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** C24-C32 service handlers from the page's bridge call; D4, D6, D7 route services as another module calls them. */
@RunWith(RobolectricTestRunner.class)
public class ServicePluginsTest {

    /**
     * Keys are full request paths such as /api/shop/getShopInfo/1.0. The server looks up the map
     * on every request, so a later serve() for the same path changes what the next call receives.
     */
    private final Map<String, String> answers = new HashMap<>();
    private HttpServer server;
    private PluginTestSupport page;

    @Before
    public void setUp() {
        page = new PluginTestSupport();
    }

    @After
    public void tearDown() {
        // Stops the server and clears the config after every test, whether or not it started a
        // server.
        if (server != null) server.stop(0);
        AppConfigAgent.setConfig(null);
    }

    /** The network replacement's server: POST <base>/<path> answers body. */
    private void serve(String path, String body) throws Exception {
        // Only the first serve() in a test starts the server and sets base_url. Later calls just
        // add or replace a body.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                // Reads the whole request body before answering. Paths without a stored body get
                // {}.
                ex.getRequestBody().readAllBytes();
                byte[] out = answers.getOrDefault(ex.getRequestURI().getPath(), "{}").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            server.start();
            // base_url ends with /api, so handler paths land under /api/, matching the keys stored
            // below.
            AppConfigAgent.setConfig(j("{\"network\":{\"base_url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/api\"}}"));
        }
        answers.put("/api/" + path, body);
    }

    /**
     * Wraps a result in a success envelope: status code 0 with an empty message.
     */
    private static String ok(String result) {
        return "{\"status\":{\"code\":0,\"message\":\"\"},\"result\":" + result + "}";
    }

    private static JSONObject j(String json) throws Exception {
        return new JSONObject(json);
    }

    /**
     * Returns the callback id, so a test can read the answer later, for example after clicking a
     * dialog item.
     */
    private String send(String service, String params) throws Exception {
        return page.call("service", service, j(params));
    }

    /**
     * Use this for handlers that answer during the call. It returns null when nothing was loaded
     * for the id.
     */
    private JSONObject ask(String service, String params) throws Exception {
        return page.answer(send(service, params));
    }

    /**
     * Waits at most 250 rounds of 20 ms, about five seconds, draining the looper each round. It
     * returns null if no answer came.
     */
    private JSONObject await(String service, String params) throws Exception {
        String id = send(service, params);
        for (int i = 0; i < 250 && page.answer(id) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return page.answer(id);
    }

    /**
     * Asserts a fail status first. The message of a fail answer is itself JSON, so {"code":-1}
     * yields -1.
     */
    private static int failCode(JSONObject answer) throws Exception {
        assertEquals("fail", answer.getString("status"));
        return j(answer.getString("message")).getInt("code");
    }

    private static void clickFirstItem() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view carries the LinearLayout of share rows as its tag. The first
        // item of the first row is clicked.
        LinearLayout rows = (LinearLayout) dialog.findViewById(android.R.id.content).getTag();
        ((ShareLayout) rows.getChildAt(0)).getItemView(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static FragmentActivity activity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static String clip(Context c) {
        // Reads the text of the first item of the primary clip.
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    // C24
    @Test
    public void shareServiceSharesAndEchoesTheParams() throws Exception {
        // Type 6 puts the link on the clipboard, which the clip check confirms. The answer echoes
        // the params as a string under originParams.
        String params = "{\"type\":6,\"title\":\"T\",\"link\":\"https://h5.qq.com/a\"}";
        JSONObject result = ask("ShareService", params).getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        assertEquals(j(params).toString(), result.getString("originParams"));
        assertEquals("https://h5.qq.com/a", clip(page.activity));

        // Type 0 fails with code -1.
        assertEquals(-1, failCode(ask("ShareService", "{\"type\":0}")));
    }

    @Test
    public void sharePopupItemClickSharesItsParamsAndClosesThePopup() throws Exception {
        String id = send("SharePopupViewService", "{\"shares\":[{\"title\":\"Row\",\"items\":[{\"title\":\"Copy\","
                + "\"shareParams\":{\"type\":6,\"link\":\"https://h5.qq.com/p\"}}]}]}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        clickFirstItem();
        // The answer comes only after the click. It holds code 0 and the clicked item's JSON as a
        // string under result.item.
        JSONObject result = page.answer(id).getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        assertEquals("Copy", j(result.getJSONObject("result").getString("item")).getString("title"));
        assertEquals("https://h5.qq.com/p", clip(page.activity));
        assertFalse(dialog.isShowing());

        // Missing shares fails with -1, and an empty shares list fails with -2.
        assertEquals(-1, failCode(ask("SharePopupViewService", "{}")));
        assertEquals(-2, failCode(ask("SharePopupViewService", "{\"shares\":[]}")));
    }

    @Test
    public void sharePanelItemClickSharesTheDataOfItsKey() throws Exception {
        // Items name a cKey, and the top-level data maps that key to the share params used on
        // click.
        String panel = "{\"view\":{\"shares\":[{\"items\":[{\"title\":\"Copy\",\"cKey\":\"k\"}]}]},\"data\":{\"k\":%s}}";
        String id = send("SharePanelService", String.format(panel, "{\"type\":6,\"link\":\"https://h5.qq.com/n\"}"));
        clickFirstItem();
        JSONObject result = page.answer(id).getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        // Two string layers are parsed here: result.data is a JSON string, and its k value is
        // another JSON string holding the share params.
        assertEquals(6, j(j(result.getJSONObject("result").getString("data")).getString("k")).getInt("type"));
        assertEquals("https://h5.qq.com/n", clip(page.activity));

        // The unknown type 42 is only rejected when the item is clicked, answering -2.
        String bad = send("SharePanelService", String.format(panel, "{\"type\":42}"));
        clickFirstItem();
        assertEquals(-2, failCode(page.answer(bad)));
        // Params without a view fail with -1.
        assertEquals(-1, failCode(ask("SharePanelService", "{}")));
    }

    @Test
    public void twoQuickTapsOnAPopupOrPanelItemCloseIt() throws Exception {
        send("SharePopupViewService", "{\"shares\":[{\"items\":[{\"title\":\"Copy\",\"shareParams\":{\"type\":6,\"link\":\"https://h5.qq.com/p\"}}]}]}");
        Dialog popup = ShadowDialog.getLatestDialog();
        send("SharePanelService", "{\"view\":{\"shares\":[{\"items\":[{\"title\":\"Copy\",\"cKey\":\"k\"}]}]},"
                + "\"data\":{\"k\":{\"type\":6,\"link\":\"https://h5.qq.com/n\"}}}");
        Dialog panel = ShadowDialog.getLatestDialog();
        // Both clicks land before the looper runs, and each dialog still ends up closed.
        for (Dialog dialog : new Dialog[]{popup, panel}) {
            LinearLayout rows = (LinearLayout) dialog.findViewById(android.R.id.content).getTag();
            android.view.View item = ((ShareLayout) rows.getChildAt(0)).getItemView(0);
            item.performClick();
            item.performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
    }

    // C25
    @Test
    public void locationServiceAnswersTheLastFixOrMinusOne() throws Exception {
        // The permission is granted, but there is no fix yet, so the code is "-1".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("-1", ask("UNILocationService", "{}").getJSONObject("result").getString("code"));

        // A GPS last-known fix is set, and its coordinates come back under the nested result.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        JSONObject result = ask("UNILocationService", "{}").getJSONObject("result");
        assertEquals("0", result.getString("code"));
        assertEquals(31.25, result.getJSONObject("result").getDouble("latitude"), 1e-9);
        assertEquals(121.5, result.getJSONObject("result").getDouble("longitude"), 1e-9);
    }

    // C26
    @Test
    public void tokenAndCookieServicesUseTheSignedInAccount() throws Exception {
        // With no signed-in account, both services fail.
        assertEquals("fail", ask("ACRefreshTokenService", "{}").getString("status"));
        assertEquals("fail", ask("ACUpdateCookieService", "{}").getString("status"));

        SharedPreferences account = SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT);
        // Marks the account as signed in with token t1 before the next calls.
        account.edit().putBoolean("sp_key_unit_account_isLogin", true).putString("sp_key_unit_account_token", "t1").commit();
        // no stored cookies: the cookie update falls back to the token refresh
        assertEquals("0", ask("ACUpdateCookieService", "{}").getJSONObject("result").getString("code"));

        account.edit().putString("sp_key_unit_account_cookies",
                "[{\"name\":\"wdtoken\",\"value\":\"abc\",\"domain\":\".cookie.qq.com\"}]").commit();
        // The stored cookie list is written into WDCookieManager for its domain, so cookie.qq.com
        // then carries wdtoken=abc.
        ask("ACUpdateCookieService", "{}");
        assertTrue(WDCookieManager.getInstance().getCookie("https://cookie.qq.com/").contains("wdtoken=abc"));
    }

    // C27
    @Test
    public void userCertOpensTheCredentialPageForTheServerState() throws Exception {
        String path = "verification/getVerifyInfo/1.0";
        // With status 1 and cert_status 3, the answer's status is 0 and ACUserCredentCommitPage is
        // started.
        serve(path, ok("{\"verify_detail\":{\"status\":1,\"cert_status\":3}}"));
        assertEquals(0, await("VFUserCertService", "{}").getJSONObject("result").getInt("status"));
        assertEquals("ACUserCredentCommitPage", shadowOf(page.activity).getNextStartedActivity().getAction());

        // An empty result fails, while a server error body (code 5) is answered as status 1.
        serve(path, ok("{}"));
        assertEquals("fail", await("VFUserCertService", "{}").getString("status"));
        serve(path, "{\"status\":{\"code\":5,\"message\":\"no\"}}");
        assertEquals(1, await("VFUserCertService", "{}").getJSONObject("result").getInt("status"));
    }

    // C28, and C32 shareShop with the shop the request answered
    @Test
    public void shopInfoIsAnsweredAndShareShopShowsTheShareSheet() throws Exception {
        serve("shop/getShopInfo/1.0", ok("{\"shopId\":\"7\",\"shopName\":\"S\",\"shopUrl\":\"https://h5.qq.com/s/7\"}"));
        JSONObject answer = await("SMGetShopInfoService", "{}");
        assertEquals("7", answer.getJSONObject("result").getJSONObject("result").getString("shopId"));
        // Per the header note, shareShop uses the shop from the previous answer and shows a share
        // dialog.
        send("shareShop", "{}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // server failure: success with the error body under "status"
        serve("shop/getShopInfo/1.0", "{\"status\":{\"code\":3,\"message\":\"closed\"}}");
        JSONObject failed = await("SMGetShopInfoService", "{}").getJSONObject("result");
        // The error body is wrapped under result.status, so its own code sits at
        // status.status.code.
        assertEquals(3, failed.getJSONObject("status").getJSONObject("status").getInt("code"));
    }

    // C29
    @Test
    public void chatServicesBroadcastTheChatIntent() throws Exception {
        // exchangeUid maps the page's id to IM uid 778, which becomes the chat intent's imId.
        serve("im/exchangeUid/1.0", ok("{\"uid\":778}"));
        final List<Intent> chats = new ArrayList<>();
        LocalBroadcastManager.getInstance(page.activity.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chats.add(intent);
            }
        }, new IntentFilter("qualator.im.intent.action.CHAT"));

        // The one-to-one chat waits for the exchange request, so await is used. The group chat
        // sends its broadcast without it.
        assertEquals("success", await("IMChatService", "{\"id\":\"u9\",\"type\":1}").getString("status"));
        ask("IMGroupChatService", "{\"groupId\":\"g1\",\"groupType\":2}");
        ShadowLooper.idleMainLooper();
        assertEquals(2, chats.size());
        assertEquals("778", chats.get(0).getStringExtra("imId"));
        assertEquals("g1", chats.get(1).getStringExtra("groupId"));
        assertEquals(2, chats.get(1).getIntExtra("groupType", 0));
        assertTrue(chats.get(1).getBooleanExtra("isGroupChat", false));

        serve("im/exchangeUid/1.0", "{\"status\":{\"code\":9,\"message\":\"no such user\"}}");
        // When the exchange fails, the server's message becomes the fail message and nothing is
        // broadcast, so the count stays at 2.
        assertEquals("no such user", await("IMChatService", "{\"id\":\"u0\",\"type\":2}").getString("message"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, chats.size());
    }

    // C30
    @Test
    public void videoServicesOpenTheVideoPageAndAnswerItsResult() throws Exception {
        String id = send("UNIRecordVideoService", "{\"maxRecordTime\":\"15\"}");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("VideoRecorder", started.intent.getAction());
        assertEquals(19, started.requestCode);
        assertEquals("15", started.intent.getStringExtra("maxRecordTime"));
        // The result is fed straight to the interceptor with the request code it started with. The
        // data extra's JSON appears under result.result.
        page.interceptor.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("data", "{\"url\":\"v.mp4\"}"));
        JSONObject result = page.answer(id).getJSONObject("result");
        assertEquals(0, result.getInt("status"));
        assertEquals("v.mp4", result.getJSONObject("result").getString("url"));

        String cancelled = send("UNISelectVideoService", "{}");
        assertEquals(20, shadowOf(page.activity).getNextStartedActivityForResult().requestCode);
        // Cancelling UNISelectVideoService, started with request 20, answers status -2.
        page.interceptor.onActivityResult(20, Activity.RESULT_CANCELED, null);
        assertEquals(-2, page.answer(cancelled).getJSONObject("result").getInt("status"));
    }

    /** C31: the route another module gives the service name. */
    public static class GoodsShareRoute implements IRouteService {
        @Override
        public void process(Context context, RouteIntent intent, IRouteResultCallback callback) {
            Bundle b = new Bundle();
            b.putString("shared", intent.getStringExtra("goodsId"));
            // without a goods id it answers as a page the user cancelled
            callback.onResult(intent, b.getString("shared") == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, b);
        }
    }

    @Test
    public void boostbusServicesAnswerWhatTheRouteGives() throws Exception {
        // GoodsShareRoute stands for another module's route: its table is src/test/resources/META-INF/kdrouter
        assertEquals("g7", ask("GoodsShareService", "{\"goodsId\":\"g7\"}").getJSONObject("result").getString("shared"));
        // no module routes this name here: the router's exception reaches the page as "service error"
        assertEquals("service error", ask("SUImUnreadCountService", "{}").getString("message"));
    }

    @Test
    public void aCancelledRouteAnswersFail() throws Exception {
        // the route answers result code 0, as a page the user left (route table in src/test/resources)
        assertEquals("fail", ask("ExpressPrintService", "{}").getString("status"));
    }

    // C32
    @Test
    public void shopPluginAnswersSettingsAndLogsEvents() throws Exception {
        // The dotted key shop.theme reads the nested config value.
        AppConfigAgent.setConfig(j("{\"shop\":{\"theme\":\"dark\"}}"));
        assertEquals("dark", ask("getAppConfig", "{\"key\":\"shop.theme\"}").getJSONObject("result").getString("result"));
        // With no key given, nothing is answered.
        assertNull(ask("getAppConfig", "{}"));

        send("reportExposureEvent", "{\"doid\":\"d1\"}");
        // The expected log line names event 2201 and carries the doid.
        assertTrue(ShadowLog.getLogsForTag("SendStatisticsLog").stream()
                .anyMatch(l -> l.msg.contains("event 2201") && l.msg.contains("doid=d1")));
    }

    // D4
    @Test
    public void miniProgramWithoutWeChatShowsTheDialogOnTheTopActivity() {
        FragmentActivity activity = activity();
        Bundle extras = new Bundle();
        extras.putString("id", "gh_1");
        extras.putString("path", "pages/index");
        // No callback is set. The outcome is a dialog on the top activity, whose message text is
        // asserted verbatim.
        KDRouter.service("UNIMiniProgramService").putExtras(extras).action(activity);
        ShadowLooper.idleMainLooper();
        assertEquals("请先安装微信才能打开", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // D6
    @Test
    public void cloudVideoSeekSeeksOnlyToAPositiveTime() {
        FragmentActivity activity = activity();
        // Both times are routed. Time 0 logs nothing, so a single seek line for 1500 is expected.
        for (String time : new String[]{"0", "1500"}) {
            Bundle extras = new Bundle();
            extras.putString("time", time);
            KDRouter.service("CloudVideoSeekService").putExtras(extras).action(activity);
        }
        List<ShadowLog.LogItem> seeks = ShadowLog.getLogsForTag("TimeLineSeekBackUtil");
        assertEquals(1, seeks.size());
        assertEquals("seek to 1500", seeks.get(0).msg);
    }

    // D7 (RouteServiceTest.Result keeps the route's answer)
    @Test
    public void barcodeScanWithCameraPermissionOpensTheScanPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity activity = activity();
        Bundle extras = new Bundle();
        extras.putString("from", "order");
        Result result = new Result();
        KDRouter.service("BarcodeScanService").putExtras(extras).setCallback(result).action(activity);
        ShadowLooper.idleMainLooper();
        // peek leaves the started intent in place. The scan page is marked with _fromService and
        // receives the from extra.
        Intent scan = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("BarcodeScanPage", scan.getAction());
        assertTrue(scan.getBooleanExtra("_fromService", false));
        assertEquals("order", scan.getStringExtra("from"));
        // The scan page returns RESULT_FIRST_USER, yet the route callback gets -1 (RESULT_OK) with
        // the scanned code in its bundle.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_FIRST_USER, new Intent().putExtra("code", "690123"));
        assertEquals(-1, result.code);
        assertEquals("690123", result.data.getString("code"));
    }

    @Test
    public void barcodeScanWithoutPermissionOrActivityAnswersOne() {
        FragmentActivity activity = activity();
        Result denied = new Result();
        // Without the CAMERA grant, the service asks for it. A replayed denial answers code 1 with
        // error onNeverAskAgain.
        KDRouter.service("BarcodeScanService").setCallback(denied).action(activity);
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals(1, denied.code);
        assertEquals("onNeverAskAgain", denied.data.getString("error"));

        Result noActivity = new Result();
        // An application context is not an activity, so the route answers 1 during action and no
        // looper drain is needed.
        KDRouter.service("BarcodeScanService").setCallback(noActivity).action(RuntimeEnvironment.getApplication());
        assertEquals(1, noActivity.code);
    }
}
