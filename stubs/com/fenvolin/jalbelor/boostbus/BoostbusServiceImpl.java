// Stand-in for the app's page router ("boostbus_service"): opens pages by alias (see PageLauncher),
// sends page messages as local broadcasts, calls services through the router.
package com.fenvolin.jalbelor.boostbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.fenvolin.lib.router.KDRouter;
import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.qualator.boostbus.routecenter.IActivityMsgCallback;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.List;

public class BoostbusServiceImpl implements IBoostbusService {
    private static final String TAG = "Boostbus";

    @Override
    public void openPage(Context context, String alias) {
        openPage(context, alias, null);
    }

    @Override
    public void openPage(Context context, String alias, Bundle extras) {
        try {
            PageLauncher.start(context, PageLauncher.pageIntent(context, alias, extras), null);
        } catch (Exception e) {
            Log.e(TAG, "cannot open page " + alias, e);
        }
    }

    @Override
    public void openPage(Context context, String alias, Bundle extras, final String callbackId, final JSBridgePageCallback callback) {
        try {
            PageLauncher.start(context, PageLauncher.pageIntent(context, alias, extras), callback == null ? null
                    : new PageLauncher.ResultListener() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    String json = PageLauncher.toJson(data == null ? null : data.getExtras());
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(callbackId, json);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel(callbackId);
                    } else {
                        callback.onError(callbackId, resultCode, json);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "cannot open page " + alias, e);
            if (callback != null) {
                callback.onError(callbackId, -1, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void openPageForResult(Activity activity, String alias, Bundle extras, int requestCode) {
        try {
            activity.startActivityForResult(PageLauncher.pageIntent(activity, alias, extras), requestCode);
        } catch (Exception e) {
            Log.e(TAG, "cannot open page " + alias, e);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void openPageForResult(Fragment fragment, String alias, Bundle extras, int requestCode) {
        try {
            fragment.startActivityForResult(PageLauncher.pageIntent(fragment.requireActivity(), alias, extras), requestCode);
        } catch (Exception e) {
            Log.e(TAG, "cannot open page " + alias, e);
        }
    }

    @Override
    public void openPageForResult(Context context, String alias, Bundle extras, final OpenPageCallback callback) {
        try {
            PageLauncher.start(context, PageLauncher.pageIntent(context, alias, extras), callback == null ? null
                    : new PageLauncher.ResultListener() {
                @Override
                public void onResult(int resultCode, Intent data) {
                    callback.onResult(resultCode, data);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "cannot open page " + alias, e);
            if (callback != null) {
                callback.onResult(Activity.RESULT_CANCELED, null);
            }
        }
    }

    /** The message goes out as a local broadcast whose action is the page alias. */
    @Override
    public void sendMessageToPage(String alias, Intent intent) {
        Context context = Framework.appContext();
        if (context == null || alias == null) {
            Log.w(TAG, "cannot send message to page " + alias);
            return;
        }
        Intent message = intent == null ? new Intent() : new Intent(intent);
        message.setAction(alias);
        LocalBroadcastManager.getInstance(context).sendBroadcast(message);
    }

    /** Gives the callback the open activities (oldest first), only those of the given aliases when some are given. */
    @Override
    public void sendMessageToPage(Intent intent, String[] pageAliases, IActivityMsgCallback callback) {
        if (callback == null) {
            return;
        }
        List<Activity> activities = new ArrayList<>();
        IPageService pageService = Framework.service("page_service");
        if (pageService instanceof PageServiceImpl) {
            for (Activity activity : ((PageServiceImpl) pageService).getActivities()) {
                if (pageAliases == null || matchesAny(activity, pageAliases)) {
                    activities.add(activity);
                }
            }
        }
        callback.onReceiveMessage(activities, intent);
    }

    private static boolean matchesAny(Activity activity, String[] aliases) {
        for (String alias : aliases) {
            if (PageLauncher.isPage(activity, alias)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the route service of that name; result -1 answers success with JSON of its bundle, others an error. */
    @Override
    public void callService(String serviceName, Bundle args, final String callbackId, final JSBridgeCallback callback) {
        Context context = null;
        IPageService pageService = Framework.service("page_service");
        if (pageService != null) {
            context = pageService.getTopActivity();
        }
        if (context == null) {
            context = Framework.appContext();
        }
        KDRouter.service(serviceName)
                .putExtras(args)
                .setCallback(new IRouteResultCallback() {
                    @Override
                    public void onResult(RouteIntent routeIntent, int resultCode, Bundle bundle) {
                        if (callback == null) {
                            return;
                        }
                        String json = PageLauncher.toJson(bundle);
                        if (resultCode == Activity.RESULT_OK) {
                            callback.onSuccess(callbackId, json);
                        } else {
                            callback.onError(callbackId, resultCode, json);
                        }
                    }

                    @Override
                    public void onException(RouteIntent routeIntent, Exception e) {
                        if (callback != null) {
                            callback.onError(callbackId, -1, String.valueOf(e == null ? null : e.getMessage()));
                        }
                    }
                })
                .action(context);
    }
}
