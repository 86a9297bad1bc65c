// Stand-in for the framework's ART runtime switch: remembers whether dex2oat is enabled for this process.
package com.qualator.framework.util;

public class ARTRuntimeUtil {
    private static volatile boolean sDex2oatEnabled;

    public static boolean isDex2oatEnabled() {
        return sDex2oatEnabled;
    }

    public static void setIsDex2oatEnabled(boolean enabled) {
        sDex2oatEnabled = enabled;
    }
}
