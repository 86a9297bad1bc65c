// Stand-in for the image loader's bitmap target; with a view, the loaded bitmap is shown in it.
package com.qualator.lib.imagehunter.impl;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.qualator.lib.imagehunter.Target;

public class BitmapTarget extends Target<Bitmap> {

    private final ImageView view;

    public BitmapTarget() {
        this(null);
    }

    public BitmapTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    @Override
    public void onLoadCompleted(Object tag, Bitmap resource) {
        if (view != null) {
            view.setImageBitmap(resource);
        }
    }
}
