// Stand-in for the permission library: real runtime permission check and request (through the activity's
// ActivityResultRegistry), answering the RequestListener on the main thread.
package com.fenvolin.lib.wdpermission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WDPermission {

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final Context context;

    public WDPermission(Context context) {
        this.context = context;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * All granted already: onPermissionGranted. Otherwise the system asks (needs a ComponentActivity,
     * e.g. a FragmentActivity); refused ones the system may ask for again go to onPermissionDenied,
     * the rest to onNeverAskAgain. A context that cannot ask answers onPermissionDenied.
     */
    public void request(final RequestListener listener, final String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            runOnMain(listener::onPermissionGranted);
            return;
        }
        final Activity activity = findActivity(context);
        if (!(activity instanceof ComponentActivity)) {
            final List<Permission> denied = new ArrayList<>();
            for (String p : missing) {
                denied.add(new Permission(p, false, false));
            }
            runOnMain(() -> listener.onPermissionDenied(this, denied));
            return;
        }
        runOnMain(() -> {
            ActivityResultRegistry registry = ((ComponentActivity) activity).getActivityResultRegistry();
            final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
            holder[0] = registry.register("wdpermission_" + NEXT_KEY.incrementAndGet(),
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> result) -> {
                        if (holder[0] != null) {
                            holder[0].unregister();
                        }
                        onResult(activity, listener, missing, result);
                    });
            holder[0].launch(missing.toArray(new String[0]));
        });
    }

    private void onResult(Activity activity, RequestListener listener, List<String> asked, Map<String, Boolean> result) {
        List<Permission> denied = new ArrayList<>();
        List<Permission> never = new ArrayList<>();
        for (String p : asked) {
            Boolean ok = result == null ? null : result.get(p);
            if ((ok != null && ok) || isGranted(p)) {
                continue;
            }
            boolean rationale = activity.shouldShowRequestPermissionRationale(p);
            if (rationale) {
                denied.add(new Permission(p, false, true));
            } else {
                never.add(new Permission(p, false, false));
            }
        }
        if (denied.isEmpty() && never.isEmpty()) {
            listener.onPermissionGranted();
        } else if (!denied.isEmpty()) {
            denied.addAll(never);
            listener.onPermissionDenied(this, denied);
        } else {
            listener.onNeverAskAgain(this, never);
        }
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    @Override
    public String toString() {
        return "WDPermission{" + context + "}";
    }
}
