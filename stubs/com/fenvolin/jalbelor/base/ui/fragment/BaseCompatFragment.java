// Stand-in for the base module's app-bar fragment: a page layout with its own AppBarLayout + Topbar (built in code) above onCreateContentView's view, and a loading dialog.
package com.fenvolin.jalbelor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fenvolin.jalbelor.base.ui.activity.DecorViewDelegate;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.google.android.material.appbar.AppBarLayout;

public abstract class BaseCompatFragment extends Fragment {

    protected Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    private LinearLayout mPageLayout;
    private AppBarLayout mAppBarLayout;
    private Topbar mTopbar;
    private DecorViewDelegate mLoadingDelegate;

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public boolean isNeedAppbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        mPageLayout = new LinearLayout(context);
        mPageLayout.setOrientation(LinearLayout.VERTICAL);
        if (isNeedAppbar()) {
            mAppBarLayout = new AppBarLayout(context);
            mTopbar = new Topbar(context);
            mAppBarLayout.addView(mTopbar, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mPageLayout.addView(mAppBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        View content = onCreateContentView(inflater, mPageLayout, savedInstanceState);
        if (content != null) {
            ViewParent parent = content.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(content);
            }
            mPageLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (mAppBarLayout != null) {
            onAppBarCreated(mAppBarLayout, mTopbar, savedInstanceState);
        }
        return mPageLayout;
    }

    public void onAppBarCreated(AppBarLayout appBarLayout, Topbar topbar, Bundle savedInstanceState) {
    }

    public Topbar getTopbar() {
        return mTopbar;
    }

    /** The fragment's root: app bar (when isNeedAppbar) above the content. */
    public ViewGroup getPageLayout() {
        return mPageLayout;
    }

    public void showLoading() {
        if (getActivity() == null) {
            return;
        }
        if (mLoadingDelegate == null) {
            mLoadingDelegate = new DecorViewDelegate(getActivity());
        }
        mLoadingDelegate.showLoadingDialog();
    }

    public void hideLoading() {
        if (mLoadingDelegate != null) {
            mLoadingDelegate.dismissLoadingDialog();
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        super.onDestroyView();
    }
}
