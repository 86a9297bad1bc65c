// Stand-in for the JS bridge library's plugin that also receives the host activity's results.
package com.qualator.lib.wdjsbridge.interfaces;

import android.content.Intent;

public interface IActivityPlugin extends IPlugin {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
