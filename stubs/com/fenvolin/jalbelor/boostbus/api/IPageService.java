// Stand-in for the app's page service: knows the open activities (from activity lifecycle callbacks).
package com.fenvolin.jalbelor.boostbus.api;

import android.app.Activity;
import android.os.Bundle;

import com.qualator.framework.service.ILocalService;

public interface IPageService extends ILocalService {
    Activity getTopActivity();

    /** Goes back to the newest open page of this alias below the top one; params become its result extras. */
    void popActivity(String alias, Bundle params);
}
