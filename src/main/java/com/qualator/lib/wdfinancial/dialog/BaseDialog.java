/*
 * Base for fixed-width dialogs that touches outside do not dismiss. The constructor sizes the
 * window, then calls the subclass's setupContent, and the back key is routed to onBackKey.
 */
package com.qualator.lib.wdfinancial.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qualator.lib.wdfinancial.util.ScreenUtils;

public abstract class BaseDialog extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // setupContent runs inside the superclass constructor, so subclass field initializers have
        // not run yet.
        this.init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        this.setCanceledOnTouchOutside(false);
        this.setupWindow();
        this.setupContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.onBackKey();
        }
        // Back still reaches the default handling after onBackKey.
        return super.onKeyDown(keyCode, event);
    }

    protected void setupWindow() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 100, 0, 100);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 85% of screen width, e.g. 1080 px gives 918.
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.85);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    protected abstract void setupContent();

    // 巧用返回按键
    protected abstract void onBackKey();
}
