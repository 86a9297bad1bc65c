// Stand-in for the app's image module service: image loading requests and the upload width.
package com.fenvolin.jalbelor.image.api;

import android.content.Context;

import com.qualator.lib.imagehunter.ImageHunter;

public interface IImageService {
    ImageHunter with(Context context);

    /** Width in px images are scaled to before upload. */
    int getUploadImageMaxWidth();
}
