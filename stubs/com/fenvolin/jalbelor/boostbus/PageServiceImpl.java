// Stand-in for the app's page service ("page_service"): tracks open activities through
// ActivityLifecycleCallbacks registered on Framework.app() when it is created.
package com.fenvolin.jalbelor.boostbus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvolin.jalbelor.boostbus.api.IPageService;
import com.qualator.framework.Framework;

import java.util.ArrayList;
import java.util.List;

public class PageServiceImpl implements IPageService {
    private final List<Activity> mActivities = new ArrayList<>();

    public PageServiceImpl() {
        Application app = Framework.app();
        if (app != null) {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    synchronized (mActivities) {
                        mActivities.remove(activity);
                        mActivities.add(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    synchronized (mActivities) {
                        mActivities.remove(activity);
                    }
                }
            });
        } else {
            Log.w("PageService", "Framework has no app: open activities are not tracked");
        }
    }

    /** The open activities that are not finishing, oldest first (the top one last). */
    public List<Activity> getActivities() {
        List<Activity> open = new ArrayList<>();
        synchronized (mActivities) {
            for (Activity activity : mActivities) {
                if (!activity.isFinishing()) {
                    open.add(activity);
                }
            }
        }
        return open;
    }

    /** The newest activity not yet destroyed (one told to finish stays until it is destroyed). */
    @Override
    public Activity getTopActivity() {
        synchronized (mActivities) {
            return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
        }
    }

    @Override
    public void popActivity(String alias, Bundle params) {
        List<Activity> open = getActivities();
        int target = -1;
        for (int i = open.size() - 2; i >= 0; i--) {
            if (PageLauncher.isPage(open.get(i), alias)) {
                target = i;
                break;
            }
        }
        if (target < 0) {
            Log.w("PageService", "no open page " + alias + " to go back to");
            return;
        }
        for (int i = open.size() - 1; i > target; i--) {
            Activity activity = open.get(i);
            if (i == target + 1) {
                Intent result = new Intent();
                if (params != null) {
                    result.putExtras(params);
                }
                activity.setResult(Activity.RESULT_OK, result);
            }
            activity.finish();
        }
    }
}
