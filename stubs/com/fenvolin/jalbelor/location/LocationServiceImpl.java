// Stand-in for the location module's service: the newest last-known fix of Android's LocationManager.
package com.fenvolin.jalbelor.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fenvolin.jalbelor.location.api.ILocation;
import com.fenvolin.jalbelor.location.api.ILocationService;
import com.qualator.framework.Framework;

public class LocationServiceImpl implements ILocationService {

    public LocationServiceImpl() {
    }

    @Override
    public ILocation getLocation() {
        Location best = lastKnown(Framework.appContext());
        if (best == null) {
            return null;
        }
        final double lng = best.getLongitude();
        final double lat = best.getLatitude();
        final double alt = best.getAltitude();
        return new ILocation() {
            @Override
            public double getLongitude() {
                return lng;
            }

            @Override
            public double getLatitude() {
                return lat;
            }

            @Override
            public double getAltitude() {
                return alt;
            }
        };
    }

    /** The newest last-known fix of any provider, or null (also without location permission). */
    public static Location lastKnown(Context context) {
        if (context == null) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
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
        return best;
    }
}
