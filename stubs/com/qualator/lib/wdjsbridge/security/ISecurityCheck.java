// Stand-in for the JS bridge library's security check: (enabled, white-list regex of page URLs).
package com.qualator.lib.wdjsbridge.security;

import android.util.Pair;

public interface ISecurityCheck {
    Pair<Boolean, String> getWhiteDomainConfig();
}
