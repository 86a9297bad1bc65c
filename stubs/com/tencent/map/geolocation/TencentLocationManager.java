// Stand-in for the Tencent map location SDK's manager (not served here): Android's LocationManager underneath
// (network provider, GPS when allowed, else passive), updates on the main thread.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves positions from Android's LocationManager rather than the SDK's own positioning service:
 * it takes the network provider first, then GPS when the request allows it, then passive. It reads
 * only the request's GPS flag and interval, and a fix carries only latitude and longitude. A
 * missing provider or permission is reported to the listener as well as returned, as code 1 or 2.
 */
public class TencentLocationManager {

    private static TencentLocationManager sInstance;

    private final LocationManager lm;
    private final Map<TencentLocationListener, LocationListener> listeners = new HashMap<>();

    private TencentLocationManager(Context context) {
        lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager(context);
        }
        return sInstance;
    }

    public TencentLocation getLastKnownLocation() {
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return best == null ? null : wrap(best);
    }

    /** 0 when updates were started; 1 no provider; 2 no location permission. */
    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        if (lm == null) {
            return 1;
        }
        String provider = pickProvider(request);
        if (provider == null) {
            listener.onLocationChanged(null, 1, "no location provider");
            return 1;
        }
        removeUpdates(listener);
        LocationListener androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(wrap(location), 0, "OK");
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusUpdate(p, status, "");
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        try {
            lm.requestLocationUpdates(provider, request.getInterval(), 0f, androidListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onLocationChanged(null, 2, "no location permission");
            return 2;
        }
        synchronized (listeners) {
            listeners.put(listener, androidListener);
        }
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        LocationListener l;
        synchronized (listeners) {
            l = listeners.remove(listener);
        }
        if (l != null && lm != null) {
            lm.removeUpdates(l);
        }
    }

    private String pickProvider(TencentLocationRequest request) {
        List<String> enabled = lm.getProviders(true);
        if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (request.isAllowGPS() && enabled.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (enabled.contains(LocationManager.PASSIVE_PROVIDER)) {
            return LocationManager.PASSIVE_PROVIDER;
        }
        return null;
    }

    private static TencentLocation wrap(final Location l) {
        return new TencentLocation() {
            @Override
            public double getLatitude() { return l.getLatitude(); }

            @Override
            public double getLongitude() { return l.getLongitude(); }
        };
    }
}
