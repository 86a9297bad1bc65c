// Stand-in for the privacy-compliance proxy library: passes the call through to PackageManager.
package com.yl.lib.privacy_proxy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PrivacyProxyCall {

    public static class Proxy {

        public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
                throws PackageManager.NameNotFoundException {
            return pm.getPackageInfo(packageName, flags);
        }
    }
}
