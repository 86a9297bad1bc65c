// Stand-in for the design library's Topbar: an AppCompat Toolbar (menu, navigation/overflow icons, title) with a page-load progress line along its bottom.
package com.fenvolin.lib.design.widget.appbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

public class Topbar extends Toolbar {

    private static final int PROGRESS_MAX = 100;

    private final Paint mProgressPaint = new Paint();
    private boolean mProgressShown;
    private int mProgress;

    public Topbar(Context context) {
        this(context, null);
    }

    public Topbar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public Topbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        mProgressPaint.setStyle(Paint.Style.FILL);
    }

    /** Shows the progress line (from 0 until setProgress moves it). */
    public void showProgress() {
        if (!mProgressShown) {
            mProgressShown = true;
            mProgress = 0;
            invalidate();
        }
    }

    public void hideProgress() {
        if (mProgressShown) {
            mProgressShown = false;
            invalidate();
        }
    }

    /** Progress 0..100; the line is drawn only while shown. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(PROGRESS_MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public boolean isProgressShown() {
        return mProgressShown;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mProgressShown && mProgress > 0) {
            float height = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - height, getWidth() * mProgress / (float) PROGRESS_MAX, getHeight(), mProgressPaint);
        }
    }
}
