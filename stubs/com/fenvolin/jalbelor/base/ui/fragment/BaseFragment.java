// Stand-in for the base module's fragment: wraps getCustomView's view in a frame and offers getDecorViewDelegate() (loading dialog, error view).
package com.fenvolin.jalbelor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.fenvolin.jalbelor.base.ui.activity.DecorViewDelegate;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public abstract class BaseFragment extends Fragment {

    protected Logger logger = LoggerFactory.getLogger(getClass().getSimpleName());
    protected Context mContext;

    private DecorViewDelegate mDecorViewDelegate;

    protected abstract View getCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** Whether the decor lays its error view over this fragment's content. */
    protected boolean isNeedLoadStatusView() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View customView = getCustomView(inflater, container, savedInstanceState);
        FrameLayout frame = new FrameLayout(inflater.getContext());
        if (customView != null) {
            ViewParent parent = customView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(customView);
            }
            frame.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        getDecorViewDelegate().setContentFrame(isNeedLoadStatusView() ? frame : null);
        return frame;
    }

    public DecorViewDelegate getDecorViewDelegate() {
        if (mDecorViewDelegate == null) {
            mDecorViewDelegate = new DecorViewDelegate(mContext != null ? mContext : requireActivity());
        }
        return mDecorViewDelegate;
    }

    @Override
    public void onDestroyView() {
        if (mDecorViewDelegate != null) {
            mDecorViewDelegate.dismissLoadingDialog();
            mDecorViewDelegate.setContentFrame(null);
        }
        super.onDestroyView();
    }
}
