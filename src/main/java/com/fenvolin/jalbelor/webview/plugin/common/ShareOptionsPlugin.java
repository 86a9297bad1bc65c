/*
 * Turns two bridge calls into share state held in a WebPageOptionsManager. For share, a
 * WebPageShareInfo is built from the page's parameters and passed to the bottom bar; it is then
 * either stored for later or shared at once. For webPageOptions, the page's menu list is rebuilt,
 * with any share option's parameters run through the same share handling in store-only mode. A
 * listening activity is then asked to refresh its menu. Both paths write to the same manager, so
 * whether a share menu entry survives depends on the share info stored just before it.
 */
package com.fenvolin.jalbelor.webview.plugin.common;

import android.app.Activity;
import android.text.TextUtils;

import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.fenvolin.jalbelor.webview.cache.WebPageOptionsManager;
import com.fenvolin.jalbelor.webview.interfaces.IWebBottomBarCallback;
import com.fenvolin.jalbelor.webview.model.WebPageOption;
import com.fenvolin.jalbelor.webview.model.WebPageShareInfo;
import com.fenvolin.jalbelor.webview.plugin.BasePlugin;
import com.fenvolin.jalbelor.webview.plugin.weex.WeexNavigationBarPlugin;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareOptionsPlugin extends BasePlugin{

    /**
     * Holds both the stored share info and the menu options; it is used unchecked in both
     * handlers.
     */
    private WebPageOptionsManager cache;
    private IWebBottomBarCallback bottomBarCallback;

    public ShareOptionsPlugin(Activity activity, CallbackManager callbackManager, WebPageOptionsManager cache, IWebBottomBarCallback bottomBarCallback) {
        super(activity, callbackManager);
        this.cache = cache;
        this.bottomBarCallback = bottomBarCallback;
    }

    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        list.add("share");
        list.add("webPageOptions");
        return list;
    }

    @Override
    public void handle(String identifier, JSONObject params, ICallback callback) {
        // Any identifier other than share is handled as webPageOptions.
        if ("share".equals(identifier)) {
            handleShare(params, callback);
        } else {
            handleWebPageOptions(params);
        }
    }

    private void handleShare(JSONObject params, ICallback callback) {
        WebPageShareInfo shareInfo = new WebPageShareInfo();
        shareInfo.setTitle(params.optString("title"));
        shareInfo.setContent(params.optString("content"));
        // Keys and fields do not match one to one: the url key fills imageUrl and the cmd key
        // fills url.
        shareInfo.imageUrl = params.optString("url");
        shareInfo.url = params.optString("cmd");
        shareInfo.src = params.optString("src");
        shareInfo.contentExt = params.optString("content_ext");
        shareInfo.scene = params.optString("scene");
        shareInfo.redirectUrl = params.optString("redirect_url");
        shareInfo.showFootShare = params.optString("show_foot_share");

        shareInfo.copyToDiary = params.optString("copy_to_diary");
        shareInfo.id = params.optString("id");
        shareInfo.miniId = params.optString("mini_id");
        shareInfo.miniPath = params.optString("mini_path");
        shareInfo.miniWithShareTicket = params.optString("mini_withShareTicket");
        shareInfo.shareMode = params.optString("moments_mode");
        shareInfo.imgUrls = params.optString("img_urls");
        shareInfo.videoUrl = params.optString("video_url");
        shareInfo.copyUrl = params.optString("copy_url");

        // Null when called from handleWebPageOptions, so share info stored from a menu option
        // carries no callback.
        shareInfo.callback = callback;

        // Each im_expand field is copied only when its key is present; absent keys leave the
        // info's own values untouched.
        if (params.has("im_expand")) {
            JSONObject json = params.optJSONObject("im_expand");
            if (json != null) {
                if (json.has("im_share_type")) {
                    shareInfo.imShareType = json.optInt("im_share_type");
                }
                if (json.has("goods_id")) {
                    shareInfo.goodsId = json.optString("goods_id");
                }
                if (json.has("goods_price")) {
                    shareInfo.goodsPrice  = json.optString("goods_price");
                }
                if (json.has("card_type")) {
                    shareInfo.cardType = json.optInt("card_type");
                }
            }
        }

        // A missing or empty head_title falls back to a fixed default heading.
        if(!TextUtils.isEmpty(params.optString("head_title"))){
            shareInfo.setHeadTitle(params.optString("head_title"));
        }else{
            shareInfo.setHeadTitle("请通过以下方式分享");
        }

        if (bottomBarCallback != null) {
            bottomBarCallback.setBottomBarVisibility(shareInfo);
        }

        // Only the string 0 defers sharing; a missing or any other value shares at once. Deferred
        // info is keyed by redirect_url when one is given and otherwise becomes the default share
        // info. Listeners are notified in both cases.
        if ("0".equals(params.optString("action_immediately"))) {
            //保存分享数据
            if (!TextUtils.isEmpty(shareInfo.redirectUrl)) {
                cache.putShareInfo(shareInfo.redirectUrl, shareInfo);
            } else {
                cache.setShareInfo(shareInfo);
            }
            cache.notifyShareInfoChanged();
        } else {
            //立即分享
            cache.share(shareInfo);
        }
    }

    private void handleWebPageOptions(JSONObject json) {
        // A null request, or one without an options array, resets the menu to a single refresh
        // entry. An empty array instead produces an empty menu.
        if (json == null || json.optJSONArray("options") == null) {
            //清空
            ArrayList<WebPageOption> options = new ArrayList<WebPageOption>();
            WebPageOption refresh = new WebPageOption();
            refresh.type = WebPageOption.TYPE_REFRESH;
            refresh.title = getActivity().getString(R.string.webview_refresh);
            options.add(refresh);
            cache.setOptions(options);
            return;
        }

        try {
            ArrayList<WebPageOption> options = new ArrayList<WebPageOption>();
            JSONArray jsonArray = json.optJSONArray("options");
            final int size = jsonArray.length();
            if (size > 0) {
                // shareIndex is a position in the output list, while copyLinkIndex is a JSON index
                // used only to test whether a copy-link entry exists.
                int shareIndex = -1;
                int copyLinkIndex = -1;
                for (int i=0; i<size; i++) {
                    // getJSONObject throws for a non-object entry, which aborts the whole parse
                    // through the catch below and leaves the previous options in place.
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    int type = jsonItem.optInt("type");
                    if (!WebPageOption.isValidType(type)) {
                        continue;
                    }
                    if (type == WebPageOption.TYPE_COPY_LINK) {
                        copyLinkIndex = i;
                    } else if (type == WebPageOption.TYPE_SHARE) {
                        JSONObject param = jsonItem.optJSONObject("param");
                        if (param != null){
                            // Forcing action_immediately to 0 stores the share info instead of
                            // sharing it. This put also changes the param object that is later
                            // kept on the option.
                            param.put("action_immediately", "0");
                            handleShare(param, null);
                        }
                        // A share entry is kept only if the manager reports default share info
                        // after that step.
                        if (cache.getShareInfo() == null) {
                            continue;
                        }
                        // Read before the item is added, so it points at the share entry's own
                        // slot.
                        shareIndex = options.size();
                    }
                    WebPageOption item = new WebPageOption();
                    item.type = type;
                    item.title = jsonItem.optString("title");
                    item.param = jsonItem.optJSONObject("param");
                    // Duplicates are skipped according to WebPageOption equality.
                    if(!options.contains(item)) {
                        options.add(item);
                    }
                }
                // a share option without a copy-link option gets one inserted at its position
                if (shareIndex >= 0 && copyLinkIndex < 0) {
                    WebPageOption copyLink = new WebPageOption();
                    copyLink.type = WebPageOption.TYPE_COPY_LINK;
                    copyLink.title = getActivity().getString(R.string.webview_copy_link);
                    // Inserting at shareIndex places copy link just before share. With valid
                    // entries A and share, the list [A, share] becomes [A, copy link, share].
                    options.add(shareIndex, copyLink);
                }
            }
            cache.setOptions(options);

            // After the options are replaced, an activity implementing MenuOptionsListener is
            // asked to rebuild its menu.
            if(getActivity() instanceof WeexNavigationBarPlugin.MenuOptionsListener){
                ((WeexNavigationBarPlugin.MenuOptionsListener)getActivity()).addMenu(null);
            }

        } catch (Exception e) {
            LOGGER.e("parse WebPageOption exception", e);
        }
    }

    @Override
    public String module() {
        return "WDJSBridge";
    }
}
