// Stand-in for the company's toast library: a short android.widget.Toast.
package com.jalnelix.androd.lib.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    public static void appDefaultToast(Context context, CharSequence text) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
