// Stand-in for the framework's start-up task API: runs a module's init tasks in dependence order.
package com.qualator.framework.init;

import android.content.Context;
import android.util.Log;

import com.fenvolin.android.lib.wdutils.WDAppUtils;
import com.qualator.framework.annotation.TaskDependence;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class InitTask {
    private static final String TAG = "InitTask";
    private static ExecutorService sBackground;

    protected abstract void execute(TaskRuntime runtime);

    /** Main-process-only tasks are skipped in the app's other processes. */
    protected boolean runInMainProcessOnly() {
        return true;
    }

    /** Background tasks run on the framework's init thread, the others on the calling thread. */
    protected boolean isBackground() {
        return false;
    }

    /** What a task knows about the start that runs it. */
    public static class TaskRuntime {
        private final Context context;
        private final String processName;

        TaskRuntime(Context context, String processName) {
            this.context = context;
            this.processName = processName;
        }

        public Context getContext() {
            return context;
        }

        public String getProcessName() {
            return processName;
        }

        public boolean isMainProcess() {
            return processName == null || processName.equals(context.getPackageName());
        }
    }

    /**
     * Runs the tasks: a task named by another's {@link TaskDependence} runs before it (names of
     * tasks that are not in the list are other modules' and are not waited for).
     */
    public static void runTasks(Context context, List<? extends InitTask> tasks) {
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        final TaskRuntime runtime = new TaskRuntime(context, WDAppUtils.getCurProcessName(context));
        for (final InitTask task : order(tasks)) {
            if (task.runInMainProcessOnly() && !runtime.isMainProcess()) {
                Log.i(TAG, "skip " + task.getClass().getName() + " in process " + runtime.getProcessName());
                continue;
            }
            if (task.isBackground()) {
                background().execute(new Runnable() {
                    @Override
                    public void run() {
                        task.runSafely(runtime);
                    }
                });
            } else {
                task.runSafely(runtime);
            }
        }
    }

    private void runSafely(TaskRuntime runtime) {
        long start = System.currentTimeMillis();
        try {
            execute(runtime);
            Log.i(TAG, getClass().getName() + " done in " + (System.currentTimeMillis() - start) + " ms");
        } catch (Throwable t) {
            Log.e(TAG, getClass().getName() + " failed", t);
        }
    }

    private static synchronized ExecutorService background() {
        if (sBackground == null) {
            sBackground = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "InitTask");
                    t.setDaemon(true); // never keeps the host process alive
                    return t;
                }
            });
        }
        return sBackground;
    }

    private static List<InitTask> order(List<? extends InitTask> tasks) {
        Set<String> names = new HashSet<>();
        for (InitTask task : tasks) {
            names.add(task.getClass().getName());
        }
        List<InitTask> pending = new ArrayList<>(tasks);
        List<InitTask> ordered = new ArrayList<>();
        Set<String> done = new HashSet<>();
        while (!pending.isEmpty()) {
            InitTask next = null;
            for (InitTask task : pending) {
                if (ready(task, names, done)) {
                    next = task;
                    break;
                }
            }
            if (next == null) {
                // a dependence cycle: keep the list order for the rest
                next = pending.get(0);
            }
            pending.remove(next);
            ordered.add(next);
            done.add(next.getClass().getName());
        }
        return ordered;
    }

    private static boolean ready(InitTask task, Set<String> names, Set<String> done) {
        TaskDependence dependence = task.getClass().getAnnotation(TaskDependence.class);
        if (dependence == null) {
            return true;
        }
        for (String name : dependence.tasks()) {
            if (names.contains(name) && !done.contains(name)) {
                return false;
            }
        }
        return true;
    }
}
