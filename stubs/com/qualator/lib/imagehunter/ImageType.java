// Stand-in for the image loader's file type of images handed to a FileTarget.
package com.qualator.lib.imagehunter;

import android.graphics.Bitmap;

public enum ImageType {
    JPEG(Bitmap.CompressFormat.JPEG, ".jpg"),
    PNG(Bitmap.CompressFormat.PNG, ".png");

    public final Bitmap.CompressFormat compressFormat;
    public final String suffix;

    ImageType(Bitmap.CompressFormat compressFormat, String suffix) {
        this.compressFormat = compressFormat;
        this.suffix = suffix;
    }
}
