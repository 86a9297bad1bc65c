// Stand-in for the app's build info: the server environment, from the setting {"build":{"env":...}} (default online).
package com.fenvolin.jalbelor.build;

import com.fenvolin.lib.appconfig.AppConfigAgent;
import com.qualator.framework.Framework;

public class WDBuild {
    public static final String WD_ONLINE_ENV = "online";
    public static final String WD_TEST_ENV = "test";
    public static final String WD_SANDBOX_ENV = "sandbox";

    public static String getEnv() {
        return AppConfigAgent.getConfigParamsByDefault(Framework.appContext(), WD_ONLINE_ENV, "build", "env");
    }
}
