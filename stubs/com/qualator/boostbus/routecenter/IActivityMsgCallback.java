// Stand-in for the route center's message callback: receives the open activities (bottom to top) and the message.
package com.qualator.boostbus.routecenter;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public interface IActivityMsgCallback {
    void onReceiveMessage(List<Activity> activities, Intent intent);
}
