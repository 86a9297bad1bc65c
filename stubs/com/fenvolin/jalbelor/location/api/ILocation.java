// Stand-in for the location module's position.
package com.fenvolin.jalbelor.location.api;

public interface ILocation {
    double getLongitude();

    double getLatitude();

    double getAltitude();
}
