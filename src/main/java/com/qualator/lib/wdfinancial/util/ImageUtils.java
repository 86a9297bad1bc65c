/*
 * Supports the photo flow. createImageFile makes an empty, uniquely named file in the app's
 * external DCIM folder for a camera app to write into. encodeImage reads an image file back as a
 * base64 JPEG, downsampling by width and then lowering JPEG quality until the output fits a byte
 * limit.
 */
package com.qualator.lib.wdfinancial.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Desc: 图片处理相关工具
 */
public class ImageUtils {
    private static final Logger logger = LoggerFactory.getLogger(ImageUtils.class);
    /**
     * 拍照或者相册的时候都需要一张图片URI存储的地址
     */
    public static File createImageFile(Context context, String suffix){
        String fileSuffix;
        if(TextUtils.isEmpty(suffix)){
            fileSuffix = ".jpg";
        }else{
            fileSuffix = suffix;
        }

        File file = null;
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception is caught and null is returned. If createNewFile fails, the File
            // is still returned without a file on disk.
            File pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsoluteFile();
            file = new File(pictureDir, "wd_" + System.currentTimeMillis() + fileSuffix);
            file.delete();
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    logError(e);
                }
            }
        }catch (Exception e){
            logError(e);
        }
        return file;
    }
    private static void logError(Exception e){
        logger.e("file exception", e);
    }

    /**
     * 读file并做压缩返回base64字符串
     *
     * @param filePath 文件路径
     * @param scale    压缩比例
     * @param length   期望大小 默认400K
     */
    public static String encodeImage(String filePath, double scale, int length) {
        // Stays empty when the file cannot be decoded.
        String encodeBase64Str = "";
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inSampleSize = 1;
        bmpOptions.inJustDecodeBounds = true;
        bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. The sample
        // size below grows with width: e.g. a 3000 px wide image takes 4 and decodes about 750 px
        // wide.
        BitmapFactory.decodeFile(filePath, bmpOptions);
        // 采样率
        if (bmpOptions.outWidth > 8192) {
            bmpOptions.inSampleSize = 16;
        } else if (bmpOptions.outWidth > 4096) {
            bmpOptions.inSampleSize = 8;
        } else if (bmpOptions.outWidth > 2048) {
            bmpOptions.inSampleSize = 4;
        } else if (bmpOptions.outWidth > 1024) {
            bmpOptions.inSampleSize = 2;
        } else {
            bmpOptions.inSampleSize = 1;
        }
        bmpOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, bmpOptions);
        // After the real decode, outWidth and outHeight hold the sampled size, so 750 × 1000 gives
        // 6,000,000, far above a 409600 limit.
        int bitmapKB = bmpOptions.outWidth * bmpOptions.outHeight * 8;
        int quality = (int) (scale * 100);
        if (bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream(512000);
            // Starts at quality 100. Each loop test uses the previous pass's output: with scale
            // 0.95 the passes run at 95, 85, …, 5, then 1, then stop at 0. The last output is kept
            // even if it is still over length.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            // 如果bitmap size大于预期大小则压缩，循环调整压缩比例
            while (bitmapKB > length && os.toByteArray().length > length) {
                if (quality <= 0)
                    break;

                os.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                logger.d("encodeImage: scale = " + quality + " maxLength = " + length);
                if (quality == 1) {
                    quality = 0;
                } else {
                    quality = quality - 10;
                    if (quality <= 0) {
                        quality = 1;
                    }
                }
            }
            byte[] data = os.toByteArray();
            try {
                os.close();
            } catch (Exception e) {
                logger.e(e);
            }
            encodeBase64Str = Base64.encodeToString(data, Base64.DEFAULT);
        }
        return encodeBase64Str;
    }

}
