/*
 * Saves an image, given either as a base64 data URL or as a network URL, as a JPEG file in an
 * images folder under the app's root directory, then also inserts it into the media store.
 * doInBackground passes the first execute argument to saveImage on a worker thread, and
 * onPostExecute hands the result to showResult on the main thread. saveImage returns the folder
 * path on success and null on any failure, and showResult turns that into a success or failure
 * toast.
 */
package com.fenvolin.jalbelor.webview.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.android.lib.wdutils.WDDeviceUtils;
import com.fenvolin.android.lib.wdutils.WDToastUtils;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.jalbelor.base.util.MediaStoreUtils;
import com.fenvolin.jalbelor.base.util.WDBusinessUtils;
import com.fenvolin.jalbelor.webview.R;
import com.qualator.framework.Framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Raw AsyncTask: the first execute argument must be a String, or the cast in doInBackground
 * throws.
 */
public class SaveImageTask extends AsyncTask {
    private static final Logger logger = LoggerFactory.getLogger("WebSaveImageTask");

    @Override
    protected Object doInBackground(Object[] params) {
        return saveImage((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    /**
     * Both branches decode to a Bitmap, write it to a file in the same folder and register it with
     * the media store. The value returned is the folder path, not the file path. Any Throwable,
     * such as a malformed URL, a network or decode error, or a null bitmap, is logged and gives
     * null.
     */
    protected String saveImage(String... params) {
        if (params[0] == null) {
            return null;
        }
        final String rootDir = WDDeviceUtils.getVShopRootDir(Framework.appContext());
        // With no root directory there is nowhere to write, so the task fails before any decoding
        // or network work.
        if(TextUtils.isEmpty(rootDir)){
            return null;
        }
        String imageUrl = params[0];
        FileOutputStream fos = null;
        InputStream is = null;
        Bitmap bitmap = null;
                try {
                    //增加对base64图片的支持
                    if (imageUrl.startsWith("data:")) {
                        final Bitmap bmp;
                        // A data URL carries no file name, so a millisecond timestamp names the
                        // file.
                        String name = System.currentTimeMillis() + ".jpg";
                        // Keeps only the text after the first comma, which drops a header such as
                        // data:image/png;base64,. With no comma, indexOf gives -1 and the whole
                        // string is decoded.
                        String imgStr = imageUrl.substring(imageUrl.indexOf(',') + 1);
                        byte[] imageData = Base64.decode(imgStr, Base64.DEFAULT);
                        bmp = bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        String path = rootDir + File.separator + WDBusinessUtils.getImagesDir();
                        File dir = new File(path);
                        // If the folder cannot be made, opening the stream below throws and the
                        // outer catch turns that into null.
                        if(!dir.exists() || !dir.isDirectory()){
                            dir.mkdirs();
                        }
                        File f = new File(path, name);
                        // Deleting an existing file first makes the new bytes replace it.
                        if (f.exists()) {
                            f.delete();
                        }
                        fos = new FileOutputStream(f);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        try {
                            if (f.exists()) {
                                // The write callback compresses the same bitmap again into the
                                // media store entry, so the bitmap must still be usable when it
                                // runs; it is recycled only in the finally block. A failure here
                                // is only logged and does not change the returned path.
                                MediaStoreUtils.Images.insert(Framework.appContext(),
                                        MediaStoreUtils.Images.ImagesMimeType.JPEG,
                                        "",
                                        name,
                                        "",
                                        "",
                                        new MediaStoreUtils.IWriteCallback() {
                                            @Override
                                            public void write(OutputStream out) {
                                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            logger.e("Media scan file broadcast exception", e);
                                }
                        return path;
                    }
                    int filenameIndex = imageUrl.lastIndexOf('/');
                    if (filenameIndex < 0) {
                        return null;
                    }
                    // replaceAll takes a regular expression, so the dot in ".webp" matches any
                    // character. Example: a URL ending in /pic.webp?x=1 gives pic.webp?x=1, then
                    // pic?x=1 after the removal, then pic after the query cut, then pic.jpg.
                    String name = imageUrl.substring(filenameIndex + 1).replaceAll(".webp", "");
                    int endIndex = name.indexOf('?');
                    // Only a '?' after the first character is cut; a name starting with '?' stays
                    // whole.
                    if (endIndex > 0) {
                        name = name.substring(0, endIndex);
                    }
                    // Names not already ending in .jpg or .jpeg get .jpg, since the bytes are
                    // always written as JPEG.
                    if (!name.endsWith(".jpg") && !name.endsWith(".jpeg")) {
                        name += ".jpg";
                    }
                    URL url = new URL(imageUrl);
                    //图片从网络来
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    // getInputStream throws on an HTTP error status, which ends in the outer catch
                    // and a null result.
                    connection.connect();
                    is = connection.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    String path = rootDir + File.separator + WDBusinessUtils.getImagesDir();
                    File dir = new File(path);
                    if(!dir.exists() || !dir.isDirectory()){
                        dir.mkdirs();
                    }
                    File f = new File(path, name);
                    if (f.exists()) {
                        f.delete();
                    }
                    fos = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    // Final copy so the anonymous write callback can capture the bitmap.
                    final Bitmap bmp = bitmap;

                    try {
                        if (f.exists()) {
                            MediaStoreUtils.Images.insert(Framework.appContext(),
                                    MediaStoreUtils.Images.ImagesMimeType.JPEG,
                                    "",
                                    name,
                                    "",
                                    "",
                                    new MediaStoreUtils.IWriteCallback() {
                                        @Override
                                        public void write(OutputStream out) {
                                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        }
                                    });
                        }
                    } catch (Exception e) {
                        logger.e("Media scan file broadcast exception", e);
                    }
                    return path;
                } catch (Throwable e) {
                    logger.e("save image exception", e);
                } finally {
                    // Runs on every path, including after a successful return, so the bitmap and
                    // both streams are released whichever branch ran.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        logger.e("Stream close exception", e);
                    }
                }
        return null;
    }

    /**
     * Null stands for failure at any step; the toast does not say which step failed.
     */
    protected void showResult(String path) {
        if (path != null) {
            WDToastUtils.show(Framework.appContext(), "图片已成功保存到图库");
        } else {
            WDToastUtils
                    .show(Framework.appContext(), R.string.webview_save_pic_failed);
        }
        super.onPostExecute(path);
    }

}
