// Stand-in for the permission library's listener of a runtime permission request.
package com.fenvolin.lib.wdpermission;

import java.util.List;

public interface RequestListener {
    /** Every asked permission is granted. */
    void onPermissionGranted();

    /** Some were refused; the system may ask again. */
    void onPermissionDenied(WDPermission wdPermission, List<Permission> deniedPermissions);

    /** Some need an explanation before asking (not called by this stand-in's request flow). */
    void onShowRationale(WDPermission wdPermission, List<Permission> shouldShowRequestPermissions);

    /** Some were refused and the system will not ask again. */
    void onNeverAskAgain(WDPermission wdPermission, List<Permission> neverAskAgainPermissions);
}
