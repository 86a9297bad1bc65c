/*
 * Decides whether web views use the system engine instead of X5, by combining the remote
 * "system/x5Switch" flag with a locally stored choice under "key_default_browser" in the
 * preferences file named after the package.
 */
package com.fenvolin.jalbelor.webview.init;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolin.lib.appconfig.AppConfigAgent;

class WebCoreSelector {

    /**
     * Returns true when a saved choice is true, or when the remote switch is "0" (also its
     * default) and no choice was ever saved; a saved false therefore keeps X5 even with the switch
     * at "0".
     */
    public static boolean useSystemCore(Context context){
        String defaultWebCore = AppConfigAgent.getConfigParamsByDefault(context,"0",new String[]{"system", "x5Switch"});
        //X5内核默认浏览器
        //1、AppConfig配置关闭且本地无默认浏览器设置时，则使用默认浏览器
        //2、本地保存为默认浏览器（用户缓存选择默认浏览器）时，则使用默认浏览器
        //3、其他情况下x5启动
        return isDefaultBrowser(context) || ("0".equals(defaultWebCore) && !hasDefaultBrowserKey(context));
    }

    /**
     * 判断是否为默认浏览器，如果是则使用默认浏览器
     */
    private static boolean isDefaultBrowser(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("key_default_browser", false);
    }

    /**
     * 判断本地是否保存过默认浏览器设置
     */
    private static boolean hasDefaultBrowserKey(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return sharedPreferences.contains("key_default_browser");
    }

}
