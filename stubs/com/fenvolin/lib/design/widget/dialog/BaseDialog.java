// Stand-in for the design library's dialog base: a plain android.app.Dialog with a theme.
package com.fenvolin.lib.design.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
