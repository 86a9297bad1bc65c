/*
 * Serves the JS bridge "page" module: it opens native or web pages and routes their results back
 * to script callbacks. The handler turns the JSON parameters into a Bundle. A "back" routeAction
 * pops a page and replies at once. Any other call stores the script callback under an id and opens
 * the page with a JSBridgePageCallback. That callback later removes the stored callback by id and
 * answers either the opener, a page-action callback keyed by the "$action$" value, or the hosting
 * Activity's result. flatJson unwraps results that carry a "$flat$" envelope.
 */
package com.fenvolin.jalbelor.webview.plugin.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenvolin.jalbelor.base.jump.JumpHelper;
import com.fenvolin.jalbelor.base.ui.activity.IBaseActivity;
import com.fenvolin.jalbelor.base.util.WDWebPageHelper;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.common.ActionPlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * page.webView
 * page.[pageAlias]
 */
public class DefaultPagePlugin extends ActionPlugin {

    public DefaultPagePlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
    }

    @Override
    public List<String> identifiers() {
        // "webView" is added only when the alias list is null or empty; otherwise the alias list
        // is returned as given.
        List<String> identifiers = JumpHelper.getAllAliasNames();
        if (identifiers == null || identifiers.isEmpty()) {
            identifiers = new ArrayList<String>();
            identifiers.add("webView");
        }
        return identifiers;
    }

    @Override
    public void handle(final String key, JSONObject paramJSON, ICallback callback) {
        String action = null;
        // "routeAction" is stripped so that it does not end up in the Bundle passed to the opened
        // page.
        if (paramJSON != null && paramJSON.has("routeAction")) {
            action = paramJSON.optString("routeAction");
            paramJSON.remove("routeAction");
        }

        Bundle paramBundle = null;
        if (paramJSON != null) {
            // The org.json object is reparsed into a fastjson object because WDHttpUtils builds
            // the Bundle from that type; with no params, paramBundle stays null.
            com.alibaba.fastjson.JSONObject param = JSON.parseObject(paramJSON.toString());
            paramBundle = WDHttpUtils.parseJSONObjToBundle(param);
        }
        //公共处理
        if ("back".equals(action)) {
            ((IPageService) Framework.service("page_service")).popActivity(key, paramBundle);
            // The back path replies immediately and never stores the callback, so no page result
            // is awaited.
            callback.onSuccess(null);
            return;
        }

        // The callback's toString() is its id; the page callback later finds it with
        // removeCallback, so each stored callback can be taken out only once.
        final String callbackId = callback.toString();
        putCallback(callbackId, callback);

        IBoostbusService.JSBridgePageCallback pageCallback = new IBoostbusService.JSBridgePageCallback() {
            @Override
            public void onSuccess(String callbackId, String params) {
                JSONObject json = null;
                // Empty or unparseable results leave json null, which sends the flow to the plain
                // branch below, where the opener receives null.
                if (!TextUtils.isEmpty(params)) {
                    try {
                        json = new JSONObject(params);
                    } catch (Exception e) {
                        LOGGER.e("JSBridge open page onSuccess,but parse result exception, result:" + params, e);
                    }
                }

                // The opener's callback is removed in every branch, but only the plain branch
                // calls it; the "$action$" branches discard it.
                ICallback jsCallback = removeCallback(callbackId);

                // A "$action$" key marks the result as meant for a named page action rather than
                // for the opener.
                if (json != null && json.has("$action$")) {//pageCallback
                    String pageAction = json.optString("$action$");
                    // With no action of that name on the current page, each key of the result is
                    // copied as a string extra, set as the RESULT_OK result, and the Activity
                    // finishes; this needs an IBaseActivity.
                    if (!hasPageAction(currentPage(), pageAction)) {
                        Activity act = getActivity();
                        if (act instanceof IBaseActivity) {
                            Intent intent = new Intent();
                            Iterator<String> paramKeys = json.keys();
                            while (paramKeys.hasNext()) {
                                String paramKey = paramKeys.next();
                                intent.putExtra(paramKey, json.optString(paramKey));
                            }
                            removePageActions(currentPage());
                            ((IBaseActivity) act).setSupportCallbackResult(Activity.RESULT_OK, intent);
                            act.finish();
                        }

                    } else {
                        // The marker is dropped, and the callback stored under the action name
                        // receives {"action": name, "result": flattened rest}.
                        json.remove("$action$");
                        removePageActions(currentPage());
                        ICallback actionCallback = removeCallback(pageAction);
                        if (actionCallback != null) {
                            JSONObject actionResult = new JSONObject();
                            try {
                                actionResult.put("action", pageAction);
                                actionResult.put("result", flatJson(json));
                            } catch (JSONException e) {
                                LOGGER.e("return action result Json exception", e);
                            }
                            actionCallback.onSuccess(actionResult);
                            // An "isFinished" value of true closes the hosting Activity after the
                            // action callback has been answered.
                            if (json != null && json.has("isFinished")) {
                                if (json.optBoolean("isFinished")) {
                                    getActivity().finish();
                                }
                            }
                        }
                    }
                } else {
                    // Plain results clear the current page's actions and go to the opener after
                    // unwrapping.
                    removePageActions(currentPage());
                    if (jsCallback != null) {
                        jsCallback.onSuccess(flatJson(json));
                    }
                }
            }

            @Override
            public void onError(String callbackId, int errorCode, String errorMsg) {
                // Unlike onSuccess and onCancel, errors do not clear the current page's actions.
                ICallback jsCallback = removeCallback(callbackId);
                if (jsCallback != null) {
                    jsCallback.onFail(errorMsg);
                }
            }

            @Override
            public void onCancel(String callbackId) {
                ICallback jsCallback = removeCallback(callbackId);
                removePageActions(currentPage());
                if (jsCallback != null) {
                    jsCallback.onCancel();
                }
            }
        };

        // "webView" is opened through WDWebPageHelper; any other key is treated as a page alias
        // and opened through the boostbus service.
        if ("webView".equals(key)) {//native 能力下自身处理
            WDWebPageHelper.openWebPage(getActivity(), paramBundle, callbackId, pageCallback);
        } else {
            ((IBoostbusService) Framework.service("boostbus_service")).openPage(getActivity(), key, paramBundle, callbackId, pageCallback);
        }
    }

    /**
     * Unwraps only an envelope whose sole key is "$flat$": {"$flat$":{"a":1}} becomes {"a":1},
     * while {"$flat$":{...},"b":2} is returned unchanged; a non-object "$flat$" yields null.
     */
    private JSONObject flatJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        if (json.has("$flat$") && json.length() == 1) {
            return json.optJSONObject("$flat$");
        } else {
            return json;
        }
    }


    @Override
    public String module() {
        return "page";
    }

}
