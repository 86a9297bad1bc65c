// Stand-in for the Tencent map location SDK's position (not served here), over android.location.Location.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();
}
