// Stand-in for the app's image module service ("image_service"): loads through ImageHunter.
package com.fenvolin.jalbelor.image;

import android.content.Context;

import com.fenvolin.jalbelor.image.api.IImageService;
import com.qualator.lib.imagehunter.ImageHunter;

public class ImageServiceImpl implements IImageService {

    static final int UPLOAD_IMAGE_MAX_WIDTH = 1080;

    public ImageServiceImpl() {
    }

    @Override
    public ImageHunter with(Context context) {
        return ImageHunter.with(context);
    }

    @Override
    public int getUploadImageMaxWidth() {
        return UPLOAD_IMAGE_MAX_WIDTH;
    }
}
