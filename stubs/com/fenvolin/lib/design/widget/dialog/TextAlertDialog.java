// Stand-in for the design library's text alert dialog: its Builder is an AlertDialog.Builder (title, message, two buttons).
package com.fenvolin.lib.design.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class TextAlertDialog {

    private TextAlertDialog() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
