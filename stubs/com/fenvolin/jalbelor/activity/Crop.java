// Stand-in for the app's crop screen: starts the system crop intent (com.android.camera.action.CROP) for
// result REQUEST_CROP; the cropped image is written to the output Uri.
package com.fenvolin.jalbelor.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final String ACTION_CROP = "com.android.camera.action.CROP";

    private final Uri source;
    private final Uri output;
    private int aspectX;
    private int aspectY;

    private Crop(Uri source, Uri output) {
        this.source = source;
        this.output = output;
    }

    public static Crop of(Uri source, Uri output) {
        return new Crop(source, output);
    }

    public Crop withAspect(int x, int y) {
        this.aspectX = x;
        this.aspectY = y;
        return this;
    }

    public Intent getIntent() {
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", false);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public void start(Activity activity) {
        try {
            activity.startActivityForResult(getIntent(), REQUEST_CROP);
        } catch (Exception e) {
            Log.w("Crop", "no crop activity", e);
        }
    }
}
