/*
 * Exercises bridge calls end to end. A page helper sends a call by module and method name, and
 * each test reads back the answer's status and result or checks the side effect. The calls cover
 * the clipboard, an outer link check, registering and dispatching an action, broadcast, going back
 * and opening feedback. One test instead starts a popup activity with a bridge url as its intent
 * extra and expects the popup to finish after handling it.
 */
package com.fenvolin.jalbelor.webview.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.common.GoBackPlugin;
import com.fenvolin.jalbelor.webview.plugin.service.WebViewPopup;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URLEncoder;

/** C-jobs: a page's bridge call reaches the handler registered by JSBridgeInterceptor and is answered. */
@RunWith(RobolectricTestRunner.class)
public class BridgeHandlerTest {

    @Test
    public void copyTextPutsTheContentOnTheClipboard() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // callAndAnswer sends the call and returns the answer JSON; the copy result is the string
        // "0", nested under result.
        JSONObject answer = page.callAndAnswer("WDJSBridge", "copyText", new JSONObject().put("content", "abc"));
        assertEquals("success", answer.getString("status"));
        assertEquals("0", answer.getJSONObject("result").getString("result"));
        ClipboardManager cm = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("abc", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void popupStartedWithABridgeUrlHandlesTheCall() throws Exception {
        // Sets urlWhiteOnOff to "0" in the bridge white list config before the popup starts. The
        // finally block resets the config so later tests see none.
        AppConfigAgent.setConfig(new JSONObject("{\"jump_white_list\":{\"jsBridgeWhiteList\":{\"urlWhiteOnOff\":\"0\"}}}"));
        try {
            // The param JSON is url-encoded into the query and callbackId names the answer; the
            // whole call travels in the url extra.
            String url = "kdbridge://WDJSBridge/copyText?param=" + URLEncoder.encode("{\"content\":\"abc\"}", "UTF-8") + "&callbackId=cb1";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPopup.class).putExtra("url", url);
            WebViewPopup popup = Robolectric.buildActivity(WebViewPopup.class, intent).setup().get();
            // The popup handles the url during setup and finishes; the clipboard then shows that
            // the call took effect.
            assertTrue(popup.isFinishing());
            ClipboardManager cm = (ClipboardManager) popup.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("abc", cm.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            AppConfigAgent.setConfig(null);
        }
    }

    @Test
    public void outerLinkWithoutSchemeAnswersMinusTwo() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        JSONObject answer = page.callAndAnswer("WDJSBridge", "canOpenOuterLink", new JSONObject().put("url", "no-scheme"));
        assertEquals("-2", answer.getJSONObject("result").getString("result"));
    }

    @Test
    public void registeredActionIsAnsweredWhenCalled() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // call returns the callback id of the register call. That id, not the one for callAction,
        // later carries the action's answer.
        String registerId = page.call("WDJSBridge", "registerAction",
                new JSONObject().put("actions", new JSONArray().put("refresh")));
        page.call("WDJSBridge", "callAction", new JSONObject().put("action", "refresh")
                .put("param", new JSONObject().put("x", "1")));
        // The answer to the earlier register call holds the action name and the param sent with
        // callAction, so "x" comes back as "1".
        JSONObject answer = page.answer(registerId);
        assertEquals("success", answer.getString("status"));
        assertEquals("refresh", answer.getJSONObject("result").getString("action"));
        assertEquals("1", answer.getJSONObject("result").getJSONObject("result").getString("x"));
    }

    @Test
    public void broadcastMessageIsAnswered() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        JSONObject answer = page.callAndAnswer("message", "Broadcast", new JSONObject().put("source", "my.action"));
        assertEquals("success", answer.getString("status"));
    }

    @Test
    public void goBackWithoutHistoryFinishesThePage() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // A new WebView has no history, so going back is impossible and the plugin finishes the
        // activity instead.
        WebView webView = new WebView(page.activity);
        // GoBackPlugin is added by hand with its own callback manager and web view before the call
        // is sent.
        page.interceptor.addPlugin(new GoBackPlugin(page.activity, new CallbackManager(), webView));
        JSONObject answer = page.callAndAnswer("WDJSBridge", "goBack", new JSONObject());
        assertEquals("success", answer.getString("status"));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void feedbackPageIsOpenedByFeedbackPlugin() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        page.call("page", "RichFeedbackPage", new JSONObject());
        // The feedback page is started by intent action, so the test compares the next started
        // activity's action, not its component.
        assertEquals("com.jalnelix.android.lib.feedback.page.feedback.FeedbackActivity",
                Shadows.shadowOf(page.activity).getNextStartedActivity().getAction());
    }
}
