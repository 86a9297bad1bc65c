// Stand-in for the router's route service: a named native service that answers through the callback.
package com.fenvolin.lib.router.service;

import android.content.Context;

import com.fenvolin.lib.router.RouteIntent;
import com.fenvolin.lib.router.callback.IRouteResultCallback;

public interface IRouteService {
    void process(Context context, RouteIntent routeIntent, IRouteResultCallback callback);
}
