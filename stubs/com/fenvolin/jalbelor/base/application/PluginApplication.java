// Stand-in for the app base's module Application: sets up Framework, the jump parser, page tracking and init tasks.
package com.fenvolin.jalbelor.base.application;

import android.app.Application;

import com.fenvolin.jalbelor.base.jump.IJumpParser;
import com.fenvolin.jalbelor.base.jump.JumpHelper;
import com.qualator.framework.Framework;
import com.qualator.framework.init.InitTask;

import java.util.Collections;
import java.util.List;

public class PluginApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Framework.init(this);
        if (this instanceof IJumpParser) {
            JumpHelper.registerParser((IJumpParser) this);
        }
        // the page service tracks the open activities from its creation on
        Framework.service("page_service");
        InitTask.runTasks(this, getInitTaskList());
    }

    public List<InitTask> getInitTaskList() {
        return Collections.emptyList();
    }
}
