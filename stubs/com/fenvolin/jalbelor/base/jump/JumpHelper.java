// Stand-in for the app base's jump dispatcher: asks the registered parsers about an inner link and opens the page through the page router.
package com.fenvolin.jalbelor.base.jump;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class JumpHelper {
    private static final String TAG = "JumpHelper";
    private static final List<IJumpParser> PARSERS = new CopyOnWriteArrayList<>();
    /** The page aliases known to the app: this module's web page and the pages its code opens. */
    private static final List<String> ALIASES = Arrays.asList("webView", "MNListPage", "SDCoverHomePage",
            "PayEntryPage", "BarcodeScanPage", "ACUserCredentCommitPage", "ACUserCredentInfoPage",
            "LAHomePage", "ContactsHomePage", "FindHomePage", "NCMAINPage");

    /** One parser per class: a module's new parser (a new Application instance) replaces its old one. */
    public static void registerParser(IJumpParser parser) {
        if (parser == null) {
            return;
        }
        for (IJumpParser old : PARSERS) {
            if (old.getClass() == parser.getClass()) {
                PARSERS.remove(old);
            }
        }
        PARSERS.add(parser);
    }

    public static List<String> getAllAliasNames() {
        return new ArrayList<>(ALIASES);
    }

    /**
     * An inner link carries its jump code in the "type" query parameter; the other query parameters
     * (still URL-encoded, the parsers decode them) go to the parsers. The first JumpInfo is opened.
     */
    public static boolean jumpFromInnerLinker(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Map<String, String> params = queryParams(url);
        int code;
        try {
            code = Integer.parseInt(Uri.decode(params.get("type")));
        } catch (Exception e) {
            Log.w(TAG, "inner link without a numeric type: " + url);
            return false;
        }
        for (IJumpParser parser : PARSERS) {
            JumpInfo info;
            try {
                info = parser.parseLinkerData(code, params);
            } catch (JumpParamsException e) {
                Log.w(TAG, "bad inner link " + url + ": " + e.getMessage());
                return false;
            }
            if (info != null) {
                return jump(context, info);
            }
        }
        Log.w(TAG, "no parser takes inner link type " + code);
        return false;
    }

    private static boolean jump(Context context, JumpInfo info) {
        IBoostbusService boostbus = Framework.service("boostbus_service");
        if (boostbus == null || info == null || TextUtils.isEmpty(info.getPageAlias())) {
            return false;
        }
        boostbus.openPage(context, info.getPageAlias(), info.getParams());
        return true;
    }

    private static Map<String, String> queryParams(String url) {
        Map<String, String> params = new LinkedHashMap<>();
        String query = Uri.parse(url).getEncodedQuery();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(key, eq < 0 ? "" : pair.substring(eq + 1));
        }
        return params;
    }
}
