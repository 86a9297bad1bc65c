// Stand-in for the image loader's target: receives the load's start, result, failure or cancel on the main thread.
package com.qualator.lib.imagehunter;

import android.graphics.drawable.Drawable;

public abstract class Target<R> {

    public void onLoadStarted(Object tag, Drawable placeHolder) {
    }

    public abstract void onLoadCompleted(Object tag, R resource);

    public void onLoadFailed(Object tag, Drawable errorPlaceHolder) {
    }

    public void onLoadCanceled(Object tag, Drawable placeHolder) {
    }
}
