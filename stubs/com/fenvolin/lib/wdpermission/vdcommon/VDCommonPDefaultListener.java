// Stand-in for the permission library's default listener: refusals are only logged.
package com.fenvolin.lib.wdpermission.vdcommon;

import android.util.Log;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.RequestListener;
import com.fenvolin.lib.wdpermission.WDPermission;

import java.util.List;

public abstract class VDCommonPDefaultListener implements RequestListener {

    @Override
    public void onPermissionDenied(WDPermission wdPermission, List<Permission> deniedPermissions) {
        Log.w("WDPermission", "denied " + deniedPermissions);
    }

    @Override
    public void onShowRationale(WDPermission wdPermission, List<Permission> shouldShowRequestPermissions) {
        Log.w("WDPermission", "rationale " + shouldShowRequestPermissions);
    }

    @Override
    public void onNeverAskAgain(WDPermission wdPermission, List<Permission> neverAskAgainPermissions) {
        Log.w("WDPermission", "never ask again " + neverAskAgainPermissions);
    }
}
