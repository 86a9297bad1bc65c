// Stand-in for the router's result callback: a route's result code and bundle, or why it could not run.
package com.fenvolin.lib.router.callback;

import android.os.Bundle;

import com.fenvolin.lib.router.RouteIntent;

public interface IRouteResultCallback {
    void onResult(RouteIntent routeIntent, int resultCode, Bundle bundle);

    void onException(RouteIntent routeIntent, Exception e);
}
