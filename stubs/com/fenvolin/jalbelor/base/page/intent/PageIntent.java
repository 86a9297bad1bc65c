// Stand-in for the base module's PageIntent: a page alias plus extras, opened through the page router (boostbus_service).
package com.fenvolin.jalbelor.base.page.intent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvolin.jalbelor.boostbus.api.IBoostbusService;
import com.qualator.framework.Framework;

public class PageIntent {

    private final Context mContext;
    private final Fragment mFragment;
    private final Bundle mExtras = new Bundle();
    protected String mPageName;

    public PageIntent(Context context, String pageName) {
        mContext = context;
        mFragment = null;
        mPageName = pageName;
    }

    public PageIntent(Fragment fragment, String pageName) {
        mContext = null;
        mFragment = fragment;
        mPageName = pageName;
    }

    public String getPageName() {
        return mPageName;
    }

    public PageIntent putExtra(String key, String value) {
        mExtras.putString(key, value);
        return this;
    }

    public PageIntent putExtras(Bundle extras) {
        if (extras != null) {
            mExtras.putAll(extras);
        }
        return this;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public String getStringExtra(String key) {
        return mExtras.getString(key);
    }

    /** Opens the page. */
    public void open() {
        router().openPage(context(), mPageName, mExtras);
    }

    /** Opens the page for a result that comes back to the fragment's or activity's onActivityResult. */
    public void openForResult(int requestCode) {
        if (mFragment != null) {
            router().openPageForResult(mFragment, mPageName, mExtras, requestCode);
        } else if (mContext instanceof Activity) {
            router().openPageForResult((Activity) mContext, mPageName, mExtras, requestCode);
        } else {
            throw new IllegalStateException("openForResult(int) needs an Activity or a Fragment, got " + mContext);
        }
    }

    /** Opens the page; its result comes back to callback. */
    public void openForResult(IBoostbusService.OpenPageCallback callback) {
        router().openPageForResult(context(), mPageName, mExtras, callback);
    }

    /** Opens the page for a JS bridge call: its result comes back to callback under callbackId. */
    public void open(String callbackId, IBoostbusService.JSBridgePageCallback callback) {
        router().openPage(context(), mPageName, mExtras, callbackId, callback);
    }

    private Context context() {
        if (mFragment != null) {
            Context context = mFragment.getActivity();
            if (context == null) {
                throw new IllegalStateException("fragment " + mFragment + " is not attached");
            }
            return context;
        }
        return mContext;
    }

    private static IBoostbusService router() {
        IBoostbusService service = Framework.service("boostbus_service");
        if (service == null) {
            throw new IllegalStateException("boostbus_service is not available");
        }
        return service;
    }
}
