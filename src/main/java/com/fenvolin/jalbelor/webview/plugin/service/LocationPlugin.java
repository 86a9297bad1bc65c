/*
 * Answers the page's location request with the current coordinates read from the location service.
 * The reply always goes through onSuccess. The "code" field, a string, tells the page whether a
 * "result" object with longitude, latitude and altitude is present ("0") or not ("-1").
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;

import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.location.api.ILocation;
import com.fenvolin.jalbelor.location.api.ILocationService;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.framework.annotation.Export;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Export
public class LocationPlugin extends BasePlugin {

    public LocationPlugin(Activity activity, CallbackManager manager) {
        super(activity, manager);
    }

    @Override
    public String module() {
        return "service";
    }

    @Override
    public List<String> identifiers() {
        List<String> actions = new ArrayList<>();
        actions.add("UNILocationService");//获取经纬度
        return actions;
    }

    @Override
    public void handle(String action, JSONObject params, ICallback callback) {
        // Both paths share this object, so the -1 reply reuses it.
        JSONObject result = new JSONObject();
        ILocationService locationService = Framework.service("location_service");
        // A missing service or a null location both skip to the -1 reply below.
        if (locationService != null) {
            ILocation location = locationService.getLocation();
            if (location != null) {
                // org.json rejects NaN or infinite doubles, so such a coordinate throws before the
                // code is set and falls through to the -1 reply.
                try {
                    JSONObject resultObject = new JSONObject();
                    resultObject.put("longitude", location.getLongitude());
                    resultObject.put("latitude", location.getLatitude());
                    resultObject.put("altitude", location.getAltitude());
                    result.put("code", "0");
                    result.put("result", resultObject);
                    callback.onSuccess(result);
                    // Returns so the failure reply below is not sent as a second answer.
                    return;
                } catch (Exception e) {
                    WDBusinessUtils.dealWithException(e);
                }
            }
        }

        try {
            result.put("code", "-1");
        } catch (Exception e) {
            WDBusinessUtils.dealWithException(e);
        }
        callback.onSuccess(result);
    }
}
