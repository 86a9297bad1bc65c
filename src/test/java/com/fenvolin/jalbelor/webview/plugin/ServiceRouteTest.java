/*
 * Drives the service bridge through PluginTestSupport, whose callAndAnswer calls one bridge method
 * by name and returns the JSON answer a page would get, or null when nothing answers. The answers
 * carry a status string and a result object. The third-party local data services report their
 * outcome as a number in result.code. Calls that no plugin claims report status fail with a
 * message. Within a test the calls run in order on one support page, so a save has to come before
 * the get that reads it.
 */
package com.fenvolin.jalbelor.webview.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D1-D3: service.<name> through NativeServicePlugin to the route services of this module. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRouteTest {

    /**
     * Builds a JSON object from alternating key and value strings, e.g.
     * params("key","k1","salt","s1") gives {"key":"k1","salt":"s1"}. Every value goes in as a
     * string, so repeat is sent as "1" and not as the number 1.
     */
    private static JSONObject params(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put(kv[i], kv[i + 1]);
        }
        return o;
    }

    @Test
    public void saveThenGetKeepsDataWithRepeatOne() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // The save sends key, value, scope, salt and repeat. The later gets send only key and
        // salt, and those are what the stored data must match.
        JSONObject saved = page.callAndAnswer("service", "UNISaveThirdLocalDataService",
                params("key", "k1", "value", "hello", "scope", "shop", "salt", "s1", "repeat", "1"));
        assertEquals("success", saved.getString("status"));
        assertEquals(0, saved.getJSONObject("result").getInt("code"));

        JSONObject got = page.callAndAnswer("service", "UNIGetThirdLocalDataService", params("key", "k1", "salt", "s1"));
        JSONObject result = got.getJSONObject("result");
        assertEquals(0, result.getInt("code"));
        // The stored value comes back as a JSON string inside result.result, so it is parsed a
        // second time to reach value.
        assertEquals("hello", new JSONObject(result.getString("result")).getString("value"));

        // repeat "1" keeps the data for a second read
        JSONObject again = page.callAndAnswer("service", "UNIGetThirdLocalDataService", params("key", "k1", "salt", "s1"));
        assertEquals(0, again.getJSONObject("result").getInt("code"));
    }

    @Test
    public void getWithWrongSaltFailsAndRepeatZeroReadsOnce() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // No repeat field is sent here. Later in this test a second read with the right salt
        // answers code 1, so this save can be read only once.
        page.callAndAnswer("service", "UNISaveThirdLocalDataService",
                params("key", "k2", "value", "once", "scope", "shop", "salt", "good"));
        // A wrong salt answers code 2 and does not use up the single read, because the next get
        // with the right salt still answers 0.
        JSONObject wrong = page.callAndAnswer("service", "UNIGetThirdLocalDataService", params("key", "k2", "salt", "bad"));
        assertEquals(2, wrong.getJSONObject("result").getInt("code"));

        JSONObject first = page.callAndAnswer("service", "UNIGetThirdLocalDataService", params("key", "k2", "salt", "good"));
        assertEquals(0, first.getJSONObject("result").getInt("code"));
        JSONObject second = page.callAndAnswer("service", "UNIGetThirdLocalDataService", params("key", "k2", "salt", "good"));
        assertEquals(1, second.getJSONObject("result").getInt("code"));
    }

    @Test
    public void saveChecksItsFields() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        JSONObject noScope = page.callAndAnswer("service", "UNISaveThirdLocalDataService", params("key", "k3", "value", "v"));
        // A save with no scope answers code 2. The get below has no key and answers code 3, so the
        // same missing-field case has a different code in each service.
        assertEquals(2, noScope.getJSONObject("result").getInt("code"));
        JSONObject noKey = page.callAndAnswer("service", "UNIGetThirdLocalDataService", params("salt", "x"));
        assertEquals(3, noKey.getJSONObject("result").getInt("code"));
    }

    @Test
    public void aListedServiceWithNoRouteFails() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // This name is known to the service plugin but has no route behind it, so the answer is
        // status fail rather than null.
        JSONObject answer = page.callAndAnswer("service", "UNIVideoCenterService", new JSONObject());
        assertEquals("fail", answer.getString("status"));
    }

    @Test
    public void requestWithEmptyUrlAnswersCodeMinusOne() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        JSONObject answer = page.callAndAnswer("service", "request", new JSONObject());
        assertEquals("success", answer.getString("status"));
        // With no url the request still answers success. The failure shows only in result.code,
        // which is the string "-1", not a number.
        assertEquals("-1", answer.getJSONObject("result").getString("code"));
    }

    @Test
    public void pluginsWithoutKnownIdentifiersClaimNothing() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // No plugin claims this bridge and method pair, so the answer is fail with the message not
        // supported.
        JSONObject answer = page.callAndAnswer("WDJSBridge", "WebPlugin", new JSONObject());
        assertEquals("fail", answer.getString("status"));
        assertEquals("not supported", answer.getString("message"));
    }

    @Test
    public void handlersThatNothingRegisteredAreJoined() throws Exception {
        PluginTestSupport page = new PluginTestSupport();
        // AccountServicePlugin answers getAccountInfo from the account stand-in
        JSONObject answer = page.callAndAnswer("service", "getAccountInfo", new JSONObject());
        assertEquals("success", answer.getString("status"));
        assertTrue(answer.getJSONObject("result").has("isSubAccount"));
        // isSubAccount is claimed (no "not supported") but never answered
        assertNull(page.callAndAnswer("service", "isSubAccount", new JSONObject()));
        // LoadingPlugin answers: not a BaseWebViewActivity here -> fail ""
        JSONObject loading = page.callAndAnswer("WDJSBridge", "loading", params("switch", "1"));
        assertEquals("fail", loading.getString("status"));
        assertEquals("", loading.getString("message"));
    }
}
