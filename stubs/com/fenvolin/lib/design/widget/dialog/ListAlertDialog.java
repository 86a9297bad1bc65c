// Stand-in for the design library's list alert dialog: its Builder is an AlertDialog.Builder showing a list of items.
package com.fenvolin.lib.design.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class ListAlertDialog {

    private ListAlertDialog() {
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
