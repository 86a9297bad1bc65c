/*
 * Serves as the plugin application for the web view module: it hands the framework its start-up
 * tasks and turns push messages and linker codes into a JumpInfo that opens the "webView" page.
 * Both parsers read a url and a title, URL-decode them and pass them to buildJumpInfo, which
 * throws when the url is empty. A null return means the message is not handled here. A login flag,
 * read from account shared storage with a default of false, gates every push tag and linker codes
 * 4 and 351.
 */
package com.fenvolin.jalbelor.webview.application;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.jalbelor.base.application.PluginApplication;
import com.fenvolin.jalbelor.base.jump.IJumpParser;
import com.fenvolin.jalbelor.base.jump.JumpInfo;
import com.fenvolin.jalbelor.base.jump.JumpParamsException;
import com.fenvolin.jalbelor.build.WDBuild;
import com.fenvolin.jalbelor.framework.SharedStorage;
import com.fenvolin.jalbelor.network.WDHttpUtils;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.init.WebViewInitTask;
import com.fenvolin.jalbelor.webview.init.X5PreDex2OatInitTask;
import com.fenvolin.jalbelor.webview.util.WebViewProcessUtils;
import com.qualator.framework.Framework;
import com.qualator.framework.init.InitTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewApp extends PluginApplication implements IJumpParser {

    @Override
    public List<InitTask> getInitTaskList() {
        // WebViewInitTask is added before X5PreDex2OatInitTask, and the list is rebuilt on each
        // call.
        List<InitTask> list = new ArrayList<>();
        list.add(new WebViewInitTask());
        list.add(new X5PreDex2OatInitTask());
        return list;
    }

    @Override
    public JumpInfo parsePushData(String tag, Map<String, String> params) throws JumpParamsException {
        // Push data is ignored while logged out; a missing key reads as false, so an account that
        // never logged in is treated as logged out.
        if (!SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false)){
            return null;
        }
        // Null params give null rather than an exception, even for tag "12", which does not read
        // params.
        if (params == null) {
            return null;
        }
        //正常外链
        if ("4".equals(tag) || "6".equals(tag)) {
            // For tags "4" and "6", param1 is the url and param2 the title. A url that is empty
            // after decoding makes buildJumpInfo throw JumpParamsException.
            String url = WDHttpUtils.urlDecode(params.get("param1"));
            String title = WDHttpUtils.urlDecode(params.get("param2"));
            return buildJumpInfo(url, title);
        } else if ("12".equals(tag)) {

            // Tag "12" ignores params and reads the url from remote config at
            // h5/url/distribution_url, falling back to a fixed address when the config is empty.
            // The title comes from a string resource.
            String url = AppConfigAgent.getConfigParams(Framework.appContext(), new String[]{"h5", "url", "distribution_url"});
            if (TextUtils.isEmpty(url)) {
                // The environment name is compared case-insensitively with WD_TEST_ENV to choose
                // the test host over the production one.
                if (WDBuild.WD_TEST_ENV.equalsIgnoreCase(WDBuild.getEnv())) {
                    url = "https://test.shop.example/retailer/index.html";
                } else {
                    url = "https://shop.example/retailer/index.html";
                }
            }
            return buildJumpInfo(url, getString(R.string.WDSTR_DISTRIBUTOR_TITLE));
        }
        return null;
    }

    @Override
    public JumpInfo parseLinkerData(int code, Map<String, String> params) throws JumpParamsException {
        // Code 3 needs no login, while codes 4 and 351 return null when logged out. Null params or
        // any other code also yield null.
        if (params != null) {
            if (code == 3) {
                String url = WDHttpUtils.urlDecode(params.get("url"));
                String title = WDHttpUtils.urlDecode(params.get("title"));
                return buildJumpInfo(url, title);
            } else if (code == 4) {
                if (SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false)) {
                    String url = WDHttpUtils.urlDecode(params.get("url"));
                    String title = WDHttpUtils.urlDecode(params.get("title"));
                    if (SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false)) {
                        return buildJumpInfo(url, title);
                    }
                }
            } else if (code == 351) {
                if (SharedStorage.getSharedStorage(SharedStorage.ModuleName.ACCOUNT).getBoolean("sp_key_unit_account_isLogin", false)) {
                    String url = WDHttpUtils.urlDecode(params.get("url"));
                    String title = WDHttpUtils.urlDecode(params.get("title"));
                    return buildJumpInfo(url, title);
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WebViewProcessUtils.initDataDirectorySuffix(Framework.appContext());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Builds the jump by always storing the url and storing the title only when it is non-empty.
     * For example, url "a" with title "" gives JumpInfo("webView") whose bundle holds just url=a.
     */
    private JumpInfo buildJumpInfo(String url, String title) throws JumpParamsException {
        if (TextUtils.isEmpty(url)) {
            throw new JumpParamsException("url is empty");
        }
        Bundle parameters = new Bundle();
        parameters.putString("url", url);//跳转url
        if (!TextUtils.isEmpty(title)) {
            parameters.putString("title", title);//标题
        }
        return new JumpInfo("webView", parameters);
    }
}
