// Stand-in for the app base's MediaStore helper: inserts an image row and lets the caller write its bytes.
package com.fenvolin.jalbelor.base.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class MediaStoreUtils {

    public interface IWriteCallback {
        void write(OutputStream out);
    }

    public static class Images {

        public enum ImagesMimeType {
            JPEG("image/jpeg"), PNG("image/png");

            public final String mimeType;

            ImagesMimeType(String mimeType) {
                this.mimeType = mimeType;
            }
        }

        /**
         * Adds an image to the shared Pictures collection (relativePath under it when given, API 29+)
         * and writes it through the callback. Returns its content Uri, or null on failure; the new
         * row's stream cannot be opened: FileNotFoundException.
         */
        public static Uri insert(Context context, ImagesMimeType mimeType, String relativePath, String displayName,
                                 String title, String description, IWriteCallback callback)
                throws FileNotFoundException {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType.mimeType);
            if (!TextUtils.isEmpty(title)) {
                values.put(MediaStore.Images.Media.TITLE, title);
            }
            if (!TextUtils.isEmpty(description)) {
                values.put(MediaStore.Images.Media.DESCRIPTION, description);
            }
            if (Build.VERSION.SDK_INT >= 29) {
                String dir = "Pictures";
                if (!TextUtils.isEmpty(relativePath)) {
                    dir = dir + "/" + relativePath;
                }
                values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    resolver.delete(uri, null, null);
                    return null;
                }
                if (callback != null) {
                    callback.write(out);
                }
            } catch (FileNotFoundException e) {
                resolver.delete(uri, null, null);
                throw e;
            } catch (Exception e) {
                Log.e("MediaStoreUtils", "write image failed", e);
                resolver.delete(uri, null, null);
                return null;
            }
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues done = new ContentValues();
                done.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
            }
            return uri;
        }
    }
}
