// Stand-in for the base module's page activity: content view from the <Activity>_Secretary up the class chain, app bar with a Topbar as support action bar, loading dialog, page result and alias.
package com.fenvolin.jalbelor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.butterfork.BaseSecretary;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.google.android.material.appbar.AppBarLayout;

public class BaseCompatActivity extends AppCompatActivity implements IBaseActivity {

    protected Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    private AppBarLayout mAppBarLayout;
    private Topbar mTopbar;
    private DecorViewDelegate mLoadingDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentView contentView = BaseSecretary.findContentView(this);
        if (contentView != null && contentView.value() != 0) {
            setupContentView(contentView, savedInstanceState);
        }
    }

    /**
     * Shows the secretary's layout. The app bar (onCreateAppBar) sits above the content, or over it
     * when overlay(); its first Topbar becomes the support action bar. With appbar() false or
     * isNeedAppbar() false, a Topbar already in the layout is still found for getTopbar().
     */
    private void setupContentView(ContentView contentView, Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup root;
        View content;
        if (contentView.overlay()) {
            root = new FrameLayout(this);
            content = inflater.inflate(contentView.value(), root, false);
            root.addView(content);
        } else {
            LinearLayout linear = new LinearLayout(this);
            linear.setOrientation(LinearLayout.VERTICAL);
            root = linear;
            content = inflater.inflate(contentView.value(), root, false);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        setContentView(root);

        boolean withAppbar = contentView.appbar() && isNeedAppbar();
        AppBarLayout appBarLayout = withAppbar
                ? onCreateAppBar(inflater, root, savedInstanceState, content)
                : findFirst(content, AppBarLayout.class);
        if (appBarLayout != null) {
            if (appBarLayout.getParent() == null) {
                if (contentView.overlay()) {
                    root.addView(appBarLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    root.addView(appBarLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            Topbar topbar = findFirst(appBarLayout, Topbar.class);
            if (topbar == null && withAppbar) {
                topbar = new Topbar(this);
                appBarLayout.addView(topbar, new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mAppBarLayout = appBarLayout;
            mTopbar = topbar;
            if (withAppbar && topbar != null && getSupportActionBar() == null) {
                setSupportActionBar(topbar);
            }
        }
        if (contentView.title() != 0) {
            setCustomTitle(getString(contentView.title()));
        }
        if (withAppbar && appBarLayout != null) {
            onAppBarCreated(appBarLayout, mTopbar, savedInstanceState);
        }
    }

    /**
     * The app bar of the page: by default the first AppBarLayout in the content view, else a new
     * one (with a Topbar) that is put above the content.
     */
    public AppBarLayout onCreateAppBar(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState, View view) {
        AppBarLayout appBarLayout = findFirst(view, AppBarLayout.class);
        return appBarLayout != null ? appBarLayout : new AppBarLayout(this);
    }

    public void onAppBarCreated(AppBarLayout appBarLayout, Topbar topbar, Bundle savedInstanceState) {
    }

    public boolean isNeedAppbar() {
        return true;
    }

    /** Whether the page may be closed by a swipe from the edge (no swipe-back layer in this stand-in). */
    public boolean isSupportSwipeBack() {
        return true;
    }

    public Topbar getTopbar() {
        return mTopbar;
    }

    public AppBarLayout getAppBarLayout() {
        return mAppBarLayout;
    }

    public void setCustomTitle(CharSequence title) {
        setTitle(title);
        if (mTopbar != null) {
            mTopbar.setTitle(title);
        }
    }

    public void showLoading() {
        if (mLoadingDelegate == null) {
            mLoadingDelegate = new DecorViewDelegate(this);
        }
        if (!isFinishing()) {
            mLoadingDelegate.showLoadingDialog();
        }
    }

    public void hideLoading() {
        if (mLoadingDelegate != null) {
            mLoadingDelegate.dismissLoadingDialog();
        }
    }

    public boolean isLoadingShown() {
        return mLoadingDelegate != null && mLoadingDelegate.isLoadingDialogShowing();
    }

    @Override
    public void setSupportCallbackResult(int resultCode, Intent data) {
        setResult(resultCode, data);
    }

    @Override
    public String getCurPageAlias() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getStringExtra(EXTRA_PAGE_ALIAS);
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    static <V extends View> V findFirst(View view, Class<V> type) {
        if (view == null) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                V found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
