/*
 * Holds the online-signing settings (an on/off flag, a URL regex and a script address), seeded per
 * build environment and then overridden by remote app config. The constructor picks built-in
 * defaults for the test, sandbox or production environment and then calls refresh. refresh reads
 * each key under "financial" and falls back to the value already held, so calling it again later
 * re-applies the latest remote values over the current ones.
 */
package com.fenvolin.jalbelor.webview.init;

import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.jalbelor.build.WDBuild;
import com.qualator.framework.Framework;

public class FinancialConfig {

    // 是否可用在线签约功能
    public boolean enabled;
    /**
     * 在线签约相应的正则
     */
    public String urlPattern;
    /**
     * 在线签约相应的js 地址
     */
    public String jsUrl;

    public FinancialConfig(){
        // Any environment other than test or sandbox falls through to the production defaults.
        if (WDBuild.WD_TEST_ENV.equals(WDBuild.getEnv())) {
            urlPattern = "^https://payteam.test.shop.example/pay-h5/financial-h5/financial.html([?].*)?(#/Xwft)$";
            jsUrl = "https://assets.daily.cdn.example/pay-h5/pay-jsbridges/1.0.0/index.build.js";
        } else if (WDBuild.WD_SANDBOX_ENV.equals(WDBuild.getEnv())) {
            urlPattern = "^https://pay-h5.pre.shop.example/pay-h5/financial-h5/financial.html([?].*)?(#/Xwft)$";
            jsUrl = "https://assets.pre.cdn.example/pay-h5/pay-jsbridges/1.0.0/index.build.js";
        } else {
            urlPattern = "^https://shop.example/pay-h5/financial-h5/financial.html([?].*)?(#/Xwft)$";
            jsUrl = "https://assets.cdn.example/pay-h5/pay-jsbridges/1.0.0/index.build.js";
        }
        // refresh must run after the defaults are assigned, because those values are its
        // fallbacks.
        refresh();
    }

    /**
     * 更新配置信息
     */
    public FinancialConfig refresh(){
        String isFinancialAvailable = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(),"0",
                new String[]{"financial", "isAvailable"});
        // Only the exact string "1" enables the feature; a missing key yields the default "0", so
        // the feature stays off unless config turns it on.
        if(isFinancialAvailable.equals("1")){
            enabled = true;
        }else {
            enabled = false;
        }
        urlPattern = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(),urlPattern,new String[]{"financial", "urlPattern"});
        jsUrl = AppConfigAgent.getConfigParamsByDefault(Framework.appContext(),jsUrl,new String[]{"financial", "jsUrl"});
        return this;
    }
}
