/*
 * Router service that opens a named page and, unless type is 1, first closes activities ahead of
 * it. It reads pageName and type from the route intent. Type 1 simply opens the page. Any other
 * type asks the boostbus service for the activity list, then walks that list from its end,
 * finishing activities until the named page is found. Finally it finishes the top activity and
 * opens the page.
 */
package com.fenvolin.jalbelor.webview.plugin.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.fenvolin.lib.router.service.IRouteService;
import com.fenvolin.jalbelor.base.ui.activity.BaseCompatActivity;
import com.fenvolin.jalbelor.base.ui.activity.IBaseActivity;
import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.qualator.boostbus.routecenter.IActivityMsgCallback;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 用来从H5页面内打开一个页面，并且此页面以上页面栈全部关闭
 */

public class ClearPageServicePlugin implements IRouteService {
    @Override
    public void process(Context context, RouteIntent routeIntent, IRouteResultCallback iRouteResultCallback) {
        String pageName = routeIntent.getStringExtra("pageName");
        // A missing type defaults to 0, which takes the clearing path.
        int type = routeIntent.getIntExtra("type", 0);
        if (TextUtils.isEmpty(pageName)) {
            // An empty or missing pageName ends the request with result code 1 and no bundle, and
            // nothing is opened.
            iRouteResultCallback.onResult(routeIntent, 1, null);
            return;
        }

        if(type == 1){
            ((IBoostbusService) Framework.service("boostbus_service")).openPage(context,pageName,null);
        }else{
            ((IBoostbusService) Framework.service("boostbus_service")).sendMessageToPage(new Intent(), null, new IActivityMsgCallback() {
                @Override
                public void onReceiveMessage(final List<Activity> activities, Intent intent) {
                    // Copies the list without duplicates, keeping first occurrences, so the walk
                    // below cannot reach the same activity twice.
                    List<Activity> copyActivities = new ArrayList<>();
                    String curPageAlias = null;
                    for (Activity activity : activities) {
                        if (!copyActivities.contains(activity))
                            copyActivities.add(activity);
                    }
                    // Reversed so the walk starts from the last activity in the list. Example:
                    // [LAHomePage, P, target, Q] becomes [Q, target, P, LAHomePage]. Q is finished
                    // and the loop stops at target, leaving P and the home page alive.
                    Collections.reverse(copyActivities);
                    for (Activity activity : copyActivities) {
                        if (activity instanceof BaseCompatActivity) {
                            curPageAlias = ((BaseCompatActivity) activity).getCurPageAlias();
                        } else if (activity instanceof IBaseActivity) {
                            curPageAlias = ((IBaseActivity) activity).getCurPageAlias();
                        } else {
                            // Activities of any other type get an empty alias, so they are skipped
                            // and never finished.
                            curPageAlias = "";
                        }
                        // An activity with a null alias is skipped without being finished.
                        if (curPageAlias == null)
                            continue;
                        if (curPageAlias.equals(pageName)) {
                            break;
                        } else if ("".equals(curPageAlias) || curPageAlias.equals("LAHomePage") || curPageAlias.equals("ContactsHomePage") || curPageAlias.equals("FindHomePage") || curPageAlias.equals("NCMAINPage")) {
                            continue;
                        } else {
                            activity.finish();
                        }
                    }
                    ((IPageService) Framework.service("page_service")).getTopActivity().finish();
                    ((IBoostbusService) Framework.service("boostbus_service")).openPage(context,pageName,null);
                }
            });
        }

    }

    private boolean hasPageActivity(String[] pageNameArr,String pageName){
        if (pageNameArr == null)
            return false;
        boolean hasPage = false;
        if (pageNameArr.length > 0) {
            if (Arrays.asList(pageNameArr).contains(pageName)) {
                hasPage =  true;
            }else if(Arrays.asList(pageNameArr).contains("LAHomePage")|| Arrays.asList(pageNameArr).contains("ContactsHomePage")|| Arrays.asList(pageNameArr).contains("FindHomePage")|| Arrays.asList(pageNameArr).contains("NCMAINPage")){
                hasPage = true;
            }
        }
        return hasPage;
    }
}
