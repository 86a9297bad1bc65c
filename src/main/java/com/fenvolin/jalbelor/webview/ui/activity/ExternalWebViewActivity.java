/*
 * Sends a URL through a server-side risk check before a web view loads it. startLoadUrl first
 * offers the URL to handleBridgeUrl and handleOuterLink. Only when neither claims it and it is
 * non-empty is it URL-encoded and sent, with the optional refer_type extra, to
 * fengkong.checkFkUrl. The response's data field, or on failure a configured fallback, goes to the
 * inherited startLoadUrl, with DEFAULT_URL used whenever either is empty; every other path
 * finishes the activity.
 */
package com.fenvolin.jalbelor.webview.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.network.ApiExecManager;
import com.fenvolin.jalbelor.network.Callback;
import com.fenvolin.jalbelor.network.api.IRequestError;
import com.qualator.framework.Framework;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

//=========================================================================
// 外部链接经风控检查后再加载的BaseWebViewActivity定制
//=========================================================================
public class ExternalWebViewActivity extends BaseWebViewActivity {

    /**
     * Last-resort page, loaded when the check result or the configured fallback URL is empty.
     */
    private static final String DEFAULT_URL = "https://www.storefront.example";

    /**
     * 此处为风控外跳url检查
     */
    @Override
    public void startLoadUrl(String url) {
        // handleOuterLink runs only when handleBridgeUrl returns false, and if either returns true
        // control skips straight to finish().
        if (!handleBridgeUrl(url) && !handleOuterLink(url)) {
            if (!TextUtils.isEmpty(url)) {
                String encode = null;
                try {
                    encode = URLEncoder.encode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    WDBusinessUtils.dealWithException(e);
                }
                // Because url is non-empty, encode can only be empty here if encoding threw and
                // left it null, and the activity then closes without loading anything.
                if (TextUtils.isEmpty(encode)) {
                    finish();
                    return;
                }
                Bundle bundle = getIntent().getExtras();
                Map<String, String> params = new HashMap<String, String>();
                params.put("query", encode);
                // refer_type is forwarded only when the launching intent carries a non-empty
                // value.
                if (!TextUtils.isEmpty(bundle.getString("refer_type"))) {
                    params.put("refer_type", bundle.getString("refer_type"));
                }
                ApiExecManager.getInstance()
                        .asyncThorRequest("wdappser", "fengkong.checkFkUrl", "1.0", params, new Callback.DefaultCommonCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // Reads the data string of the parsed response, and an empty or
                                // absent value falls back to DEFAULT_URL.
                                String jumpUrl = JSONObject.parseObject(data).getString("data");
                                if (TextUtils.isEmpty(jumpUrl)) {
                                    jumpUrl = DEFAULT_URL;
                                }
                                // 正常打开页面
                                ExternalWebViewActivity.super.startLoadUrl(jumpUrl);
                            }

                            @Override
                            public void onFail(IRequestError requestError) {
                                // On request failure the URL comes from app config at
                                // h5/url/fk_default_url, then from DEFAULT_URL if that is empty.
                                String jumpUrl = AppConfigAgent.getConfigParams(Framework.appContext(),
                                        new String[]{"h5", "url", "fk_default_url"});
                                if (TextUtils.isEmpty(jumpUrl)) {
                                    jumpUrl = DEFAULT_URL;
                                }
                                ExternalWebViewActivity.super.startLoadUrl(jumpUrl);
                            }
                        });
                // Returning here keeps the activity open while the asynchronous check runs,
                // whereas falling through would finish it.
                return;
            }
        }
        finish();
    }

}
