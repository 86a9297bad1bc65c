// Stand-in for the base module's plain activity: optional title bar (built in code) above the content, reached through getDecorViewDelegate(); page result and alias.
package com.fenvolin.jalbelor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.design.widget.appbar.Topbar;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public class BaseActivity extends AppCompatActivity implements IBaseActivity {

    protected Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());

    private DecorViewDelegate mDecorViewDelegate;

    /** Whether setContentView puts a title bar above the content. */
    protected boolean isNeedTitleBar() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, new FrameLayout(this), false));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (isNeedTitleBar()) {
            Topbar titleBar = new Topbar(this);
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            getDecorViewDelegate().setTitleBar(titleBar);
        }
        FrameLayout contentFrame = new FrameLayout(this);
        contentFrame.addView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(contentFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        getDecorViewDelegate().setContentFrame(contentFrame);
        super.setContentView(root);
    }

    public DecorViewDelegate getDecorViewDelegate() {
        if (mDecorViewDelegate == null) {
            mDecorViewDelegate = new DecorViewDelegate(this);
        }
        return mDecorViewDelegate;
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
        if (mDecorViewDelegate != null) {
            mDecorViewDelegate.dismissLoadingDialog();
        }
        super.onDestroy();
    }
}
