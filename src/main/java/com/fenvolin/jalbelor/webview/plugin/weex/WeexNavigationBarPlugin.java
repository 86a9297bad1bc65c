/*
 * Lets a web page set the host screen's menu. setMenuOptions turns a JSON array of items into
 * NavigationItem objects and hands them to the hosting activity, if that activity implements
 * MenuOptionsListener. All the items share one click listener. The listener sends the clicked
 * item's name and index back to the page by calling the script handler setMenuOptionsHandler,
 * through a JSBridge that runs its script URL in the stored WebView. The setMenuOptions call
 * itself gets no reply through its callback.
 */
package com.fenvolin.jalbelor.webview.plugin.weex;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;
import com.qualator.lib.wdjsbridge.interfaces.ILoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeexNavigationBarPlugin extends BasePlugin {
    public Context mContext;
    /**
     * The bridge's loader calls loadUrl on this view when a menu item is clicked.
     */
    public WebView loader;

    public WeexNavigationBarPlugin(Activity activity, WebView loader, CallbackManager callbackManager) {
        super(activity, callbackManager);
        this.mContext = activity;
        this.loader = loader;
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<>();
        list.add("setMenuOptions");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject data, final ICallback callback) {
        if ("setMenuOptions".equals(identifier)) {
            if (data == null) return;
            JSONArray array = data.optJSONArray("array");
            if (array != null) {
                // One listener instance is shared by every item built below. It cannot tell which
                // item fired, so the host must pass in the name and index.
                final MenuItemClickListener listener = new MenuItemClickListener() {
                    @Override
                    public void onItemClick(final String name, final int index) {
                        JSONObject output = new JSONObject();
                        try {
                            output.put("name", name);
                            output.put("index", index);
                            // The bridge's result is ignored, because all three methods of the
                            // callback below are empty.
                            JSBridge.create(mContext)
                                    .callH5("setMenuOptionsHandler", output, new ILoader() {
                                        @Override
                                        public void loadUrl(String url) {
                                            loader.loadUrl(url);
                                        }
                                    }, new ICallback() {
                                        @Override
                                        public void onSuccess(JSONObject data) {

                                        }

                                        @Override
                                        public void onFail(String errorMessage) {

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        } catch (JSONException e) {
                        }
                    }
                };
                List<NavigationItem> menuList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element gives null here, and the optString call after it
                    // throws; the catch below then skips just that element.
                    JSONObject json = array.optJSONObject(i);
                    try {
                        String name = json.optString("name");
                        json.optString("icon");
                        // getInt throws when type is missing or not numeric, so such an item is
                        // skipped even if it has a name. The value is stored as showAsAction.
                        int type = json.getInt("type");
                        // Items with an empty name are dropped, so the list can be shorter than
                        // the array: three entries with one blank name give two items.
                        if (!TextUtils.isEmpty(name)) {
                            // Group is always 0, and iconRes keeps its default of 0.
                            menuList.add(new NavigationItem(name,type, 0, listener));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // If the host is not a MenuOptionsListener, the parsed list is dropped. addMenu
                // runs before invalidateMenu so that the redraw sees the new items.
                if (mContext instanceof MenuOptionsListener) {
                    ((MenuOptionsListener) mContext).addMenu(menuList);
                    ((MenuOptionsListener) mContext).invalidateMenu();
                }
            }
        }
    }

    @Override
    public String module() {
        return "service";
    }

    /**
     * The hosting activity implements this to receive menu items; invalidateMenu is called right
     * after addMenu.
     */
    public interface MenuOptionsListener {
        void addMenu(List<NavigationItem> menuList);
        void invalidateMenu();
    }

    public interface MenuItemClickListener {
        void onItemClick(String name, int index);
    }

    /**
     * A non-static inner class, so each item holds a reference to the plugin that built it.
     */
    public class NavigationItem {
        public String title;
        public int showAsAction;
        public int group;
        public int iconRes;
        public MenuItemClickListener listener;

        public NavigationItem(String name, int type, int group, MenuItemClickListener listener) {
            this.title = name;
            this.showAsAction = type;
            this.group = group;
            this.listener = listener;
        }
    }
}
