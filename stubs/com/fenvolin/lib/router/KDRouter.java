// Stand-in for the app's router: route services by name from the module's route table
// (META-INF/kdrouter/routes.properties on the class path), activities by page alias, and URIs.
package com.fenvolin.lib.router;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

public class KDRouter {
    public static final String ROUTE_TABLE = "META-INF/kdrouter/routes.properties";
    private static Properties sRoutes;

    /** A route service by name (its class's simple name or its SERVICE_NAME). */
    public static RouteIntent service(String name) {
        return new RouteIntent(RouteIntent.TYPE_SERVICE, name);
    }

    /** An activity by page alias ("webView" is the web screen; other aliases start an Intent with that action). */
    public static RouteIntent activity(String alias) {
        return new RouteIntent(RouteIntent.TYPE_ACTIVITY, alias);
    }

    /** A URI: started as an ACTION_VIEW Intent. */
    public static RouteIntent uri(String url) {
        return new RouteIntent(RouteIntent.TYPE_URI, url);
    }

    /** The class name the route table gives a service name, or null. */
    public static synchronized String routeClass(String name) {
        if (sRoutes == null) {
            sRoutes = loadRoutes();
        }
        return name == null ? null : sRoutes.getProperty(name);
    }

    private static Properties loadRoutes() {
        Properties routes = new Properties();
        try {
            ClassLoader loader = KDRouter.class.getClassLoader();
            Enumeration<URL> tables = loader.getResources(ROUTE_TABLE);
            while (tables.hasMoreElements()) {
                try (InputStream in = tables.nextElement().openStream()) {
                    routes.load(in);
                }
            }
        } catch (IOException e) {
            Log.e("KDRouter", "cannot read " + ROUTE_TABLE, e);
        }
        return routes;
    }
}
