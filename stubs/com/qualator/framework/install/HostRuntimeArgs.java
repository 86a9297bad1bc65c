// Stand-in for the framework's host runtime arguments: the host Application, set by Framework.init.
package com.qualator.framework.install;

import android.app.Application;

public class HostRuntimeArgs {
    public static Application mApplication;
}
