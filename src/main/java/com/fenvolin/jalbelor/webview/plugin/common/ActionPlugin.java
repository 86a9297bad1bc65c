/*
 * JS bridge plugin that lets pages register named actions and trigger them later. Registering
 * stores the page's callback under each distinct name and records the names for the current page
 * in the page action service. A call looks the name up for the current page. If found, it clears
 * that page's actions and passes the action and param to the stored callback. If not found and the
 * host is an IBaseActivity, it sets them as the activity result and finishes the host.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.jalbelor.base.ui.activity.IBaseActivity;
import com.fenvolin.jalbelor.boostbus.api.IPageActionService;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionPlugin extends BasePlugin {

    /**
     * Looked up once at construction; it may be null, which the three helper methods tolerate.
     */
    private IPageActionService mPageActionService;

    public ActionPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
        mPageActionService = Framework.service("page_action_service");
    }

    @Override
    public List<String> identifiers() {
        List<String> identifiers = new ArrayList<>();
        identifiers.add("registerAction");
        identifiers.add("callAction");

        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject defaultObject, ICallback callback) {

        if ("registerAction".equals(action)) {
            registerAction(defaultObject, callback);
        } else {
            callAction(defaultObject);
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }

    private void registerAction(JSONObject jsonObject, ICallback callback) {
        JSONArray actions = jsonObject.optJSONArray("actions");

        // A missing or empty actions array registers nothing, and the callback is not invoked.
        if (actions == null || actions.length() == 0) {
            return;
        }

        List<String> actionItems = new ArrayList<>();

        for (int i=0; i<actions.length(); i++) {
            String item = actions.optString(i);

            // Empty and repeated names are skipped, so ["a","a",""] registers only "a"; every kept
            // name shares the same callback.
            if (!TextUtils.isEmpty(item) && !actionItems.contains(item)) {
                actionItems.add(item);
                putCallback(item, callback);
            }
        }

        addPageActions(currentPage(), actionItems);
    }

    private void callAction(JSONObject jsonObject) {
        String action = jsonObject.optString("action");

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Changes the caller's JSON in place before param is read.
        jsonObject.remove("action");
        JSONObject param = jsonObject.optJSONObject("param");

        if (param == null) {
            param = new JSONObject();
        }

        // When the current page did not register the action, each param value is copied as a
        // string extra next to $action$; for example, {"id":5} becomes extra id="5".
        if (!hasPageAction(currentPage(), action)) {
            if (getActivity() instanceof IBaseActivity) {
                Intent intent = new Intent();
                intent.putExtra("$action$", action);

                Iterator<?> keys = param.keys();

                while (keys.hasNext()) {
                    String item = (String) keys.next();
                    intent.putExtra(item, param.optString(item));
                }

                ((IBaseActivity)getActivity()).setSupportCallbackResult(Activity.RESULT_OK, intent);

                //remove callback activity cache
                removePageActions(currentPage());
                getActivity().finish();
            }
        } else {
            // All of the page's registrations are cleared before the callback fires, so other
            // actions on this page stop matching, while their callbacks stay in the manager.
            removePageActions(currentPage());
            ICallback callback = removeCallback(action);

            if (callback != null) {
                JSONObject resJson = new JSONObject();
                try {
                    resJson.put("action", action);
                    resJson.put("result", param);
                } catch (JSONException e) {
                    LOGGER.e("call action resJson exception", e);
                }
                callback.onSuccess(resJson);
            }
        }
    }

    protected void addPageActions(final String page, final List<String> actions) {
        if (mPageActionService != null) {
            mPageActionService.addPageActions(page, actions);
        }
    }

    protected void removePageActions(String page) {
        if (mPageActionService != null) {
            mPageActionService.removePageActions(page);
        }
    }

    protected boolean hasPageAction(String page, String action) {
        return mPageActionService != null && mPageActionService.hasPageAction(page, action);
    }

}
