// Stand-in for the page router's launcher: Intent for a page alias ("webView" = BaseWebViewActivity,
// other aliases = Intent with action = alias), started for a result through a headless fragment.
package com.fenvolin.jalbelor.boostbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PageLauncher {
    private static final String TAG = "Boostbus";
    public static final String WEB_VIEW_ALIAS = "webView";
    public static final String WEB_VIEW_ACTIVITY = "com.fenvolin.jalbelor.webview.ui.activity.BaseWebViewActivity";
    /** Every page Intent carries its alias under this extra (IBaseActivity.getCurPageAlias() reads it). */
    public static final String EXTRA_PAGE_ALIAS = "page_alias";

    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    private PageLauncher() {
    }

    /** The Intent that opens a page alias with these extras (FLAG_ACTIVITY_NEW_TASK when context is no Activity). */
    public static Intent pageIntent(Context context, String alias, Bundle extras) throws ClassNotFoundException {
        if (alias == null || alias.isEmpty()) {
            throw new IllegalArgumentException("empty page alias");
        }
        Intent intent = WEB_VIEW_ALIAS.equals(alias)
                ? new Intent(context, Class.forName(WEB_VIEW_ACTIVITY)) : new Intent(alias);
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_PAGE_ALIAS, alias);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** True when the open activity is a page of this alias (its getCurPageAlias(), its Intent action, or the web screen for "webView"). */
    public static boolean isPage(Activity activity, String alias) {
        if (activity == null || alias == null) {
            return false;
        }
        try {
            Object own = activity.getClass().getMethod("getCurPageAlias").invoke(activity);
            if (alias.equals(own)) {
                return true;
            }
        } catch (ReflectiveOperationException | RuntimeException ignore) {
            // not a base activity
        }
        Intent intent = activity.getIntent();
        if (intent != null && (alias.equals(intent.getAction()) || alias.equals(intent.getStringExtra(EXTRA_PAGE_ALIAS)))) {
            return true;
        }
        if (WEB_VIEW_ALIAS.equals(alias)) {
            try {
                return Class.forName(WEB_VIEW_ACTIVITY).isInstance(activity);
            } catch (ClassNotFoundException ignore) {
                return false;
            }
        }
        return false;
    }

    /** Starts intent from context; with a listener and a FragmentActivity the result comes back to it. */
    public static void start(Context context, Intent intent, ResultListener listener) {
        if (listener != null && context instanceof FragmentActivity) {
            ResultFragment fragment = ResultFragment.attach((FragmentActivity) context);
            if (fragment != null) {
                fragment.startForResult(intent, listener);
                return;
            }
        }
        if (listener != null) {
            Log.w(TAG, "no result can come back to " + context + " for " + intent);
        }
        context.startActivity(intent);
    }

    /** JSON text of the bundle (null when empty); string values holding a JSON object/array are embedded as JSON. */
    public static String toJson(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return null;
        }
        return toJsonObject(bundle).toString();
    }

    private static JSONObject toJsonObject(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                json.put(key, toJsonValue(bundle.get(key)));
            } catch (JSONException ignore) {
                // key is not null
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Bundle) {
            return toJsonObject((Bundle) value);
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                if (text.startsWith("{")) {
                    return new JSONObject(text);
                }
                if (text.startsWith("[")) {
                    return new JSONArray(text);
                }
            } catch (JSONException ignore) {
                // plain text
            }
            return value;
        }
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? String.valueOf(value) : wrapped;
    }

    /** Headless fragment that starts pages for a result and hands each result to its listener. */
    public static class ResultFragment extends Fragment {
        static final String FRAGMENT_TAG = "boostbus_page_result";
        private final SparseArray<ResultListener> mListeners = new SparseArray<>();
        private int mNextCode = 1;

        public ResultFragment() {
        }

        static ResultFragment attach(FragmentActivity activity) {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment found = manager.findFragmentByTag(FRAGMENT_TAG);
            if (found instanceof ResultFragment && found.isAdded()) {
                return (ResultFragment) found;
            }
            if (manager.isDestroyed() || activity.isFinishing()) {
                return null;
            }
            ResultFragment fragment = new ResultFragment();
            try {
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            } catch (IllegalStateException e) {
                Log.w(TAG, "cannot add result fragment", e);
                return null;
            }
            return fragment;
        }

        @SuppressWarnings("deprecation")
        void startForResult(Intent intent, ResultListener listener) {
            int requestCode = mNextCode;
            mNextCode = mNextCode >= 0xfff0 ? 1 : mNextCode + 1;
            mListeners.put(requestCode, listener);
            try {
                startActivityForResult(intent, requestCode);
            } catch (RuntimeException e) {
                mListeners.remove(requestCode);
                throw e;
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultListener listener = mListeners.get(requestCode);
            if (listener != null) {
                mListeners.remove(requestCode);
                listener.onResult(resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
