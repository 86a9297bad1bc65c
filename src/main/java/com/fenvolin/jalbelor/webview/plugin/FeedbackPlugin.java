/*
 * JS bridge plugin that handles the "RichFeedbackPage" identifier in module "page" by starting a
 * feedback screen through an Intent action string. Before launching, it reads a stored VIP flag
 * and a configured tip text.
 */
package com.fenvolin.jalbelor.webview.plugin;

import android.app.Activity;
import android.content.Intent;

import com.fenvolin.android.lib.wdutils.WDPreferenceUtils;
import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.fenvolin.jalbelor.webview.cache.CallbackManager;
import com.qualator.framework.Framework;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 打开反馈页面的插件
 */
public class FeedbackPlugin extends BasePlugin {
    /**
     * The same Activity the base class holds, also kept here as a direct field.
     */
    private Activity activity;
    public FeedbackPlugin(Activity activity, CallbackManager callbackManager) {
        super(activity, callbackManager);
        this.activity = activity;
    }
    @Override
    public List<String> identifiers() {
        List<String> list = new ArrayList<String>();
        list.add("RichFeedbackPage");
        return list;
    }
    @Override
    public void handle(String action, JSONObject jsonObject, ICallback callback) {
        Intent intent = new Intent("com.jalnelix.android.lib.feedback.page.feedback.FeedbackActivity");
        // When the stored flag is true, the feedback type extra is set to -100; the flag defaults
        // to false, in which case no type extra is added.
        boolean isVip = WDPreferenceUtils.loadBoolean(Framework.appContext(),"key_vip_Feedback", false);
        // Tip text comes from the config path feedback/feedbackTip, with an empty default, and is
        // always sent as extra_top_tip.
        String feedbackTip = AppConfigAgent.getConfigParamsByDefault(activity,"",new String[]{"feedback","feedbackTip"});
        if(isVip) {
            intent.putExtra("extra_feedback_type",-100);
        }
        intent.putExtra("extra_top_tip",feedbackTip);
        activity.startActivity(intent);
    }
    @Override
    public String module() {
        return "page";
    }
}
