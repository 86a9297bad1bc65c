// Stand-in for the location module's service ("location_service").
package com.fenvolin.jalbelor.location.api;

public interface ILocationService {
    /** The latest known position, or null when none is known (or location is not permitted). */
    ILocation getLocation();
}
