// Stand-in for the router's request: target (service name, page alias or URI), extras and result callback.
package com.fenvolin.lib.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.fenvolin.jalbelor.boostbus.PageLauncher;
import com.fenvolin.lib.router.callback.IRouteResultCallback;
import com.fenvolin.lib.router.service.IRouteService;

public class RouteIntent {
    public static final int TYPE_SERVICE = 0;
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_URI = 2;

    private final int mType;
    private final String mTarget;
    private final Bundle mExtras = new Bundle();
    private IRouteResultCallback mCallback;

    RouteIntent(int type, String target) {
        mType = type;
        mTarget = target;
    }

    public int getType() {
        return mType;
    }

    /** The service name, page alias or URI this request goes to. */
    public String getTarget() {
        return mTarget;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public String getStringExtra(String key) {
        Object value = mExtras.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public int getIntExtra(String key, int defaultValue) {
        Object value = mExtras.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignore) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public RouteIntent putExtras(Bundle extras) {
        if (extras != null) {
            mExtras.putAll(extras);
        }
        return this;
    }

    public RouteIntent setCallback(IRouteResultCallback callback) {
        mCallback = callback;
        return this;
    }

    public IRouteResultCallback getCallback() {
        return mCallback;
    }

    /** Runs the request from context: a service's process(), or an activity started (for result when a callback is set). */
    public void action(Context context) {
        try {
            switch (mType) {
                case TYPE_SERVICE:
                    runService(context);
                    break;
                case TYPE_ACTIVITY:
                    startActivity(context, PageLauncher.pageIntent(context, mTarget, mExtras));
                    break;
                default:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTarget == null ? "" : mTarget));
                    if (!mExtras.isEmpty()) {
                        intent.putExtras(mExtras);
                    }
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(context, intent);
                    break;
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    private void runService(Context context) throws Exception {
        String className = KDRouter.routeClass(mTarget);
        if (className == null) {
            throw new IllegalArgumentException("route not found: " + mTarget);
        }
        Object service = Class.forName(className).getDeclaredConstructor().newInstance();
        if (!(service instanceof IRouteService)) {
            throw new IllegalArgumentException("not a route service: " + className);
        }
        ((IRouteService) service).process(context, this, mCallback != null ? mCallback : new IRouteResultCallback() {
            @Override
            public void onResult(RouteIntent routeIntent, int resultCode, Bundle bundle) {
                Log.i("KDRouter", mTarget + " result " + resultCode);
            }

            @Override
            public void onException(RouteIntent routeIntent, Exception e) {
                Log.e("KDRouter", mTarget + " failed", e);
            }
        });
    }

    private void startActivity(Context context, Intent intent) {
        if (mCallback == null) {
            PageLauncher.start(context, intent, null);
            return;
        }
        PageLauncher.start(context, intent, new PageLauncher.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                mCallback.onResult(RouteIntent.this, resultCode, data == null ? null : data.getExtras());
            }
        });
    }

    private void exception(Exception e) {
        if (mCallback != null) {
            mCallback.onException(this, e);
        } else {
            Log.e("KDRouter", "route " + mTarget + " failed", e);
        }
    }

    @Override
    public String toString() {
        return "RouteIntent{" + mType + ", " + mTarget + ", " + mExtras + "}";
    }
}
