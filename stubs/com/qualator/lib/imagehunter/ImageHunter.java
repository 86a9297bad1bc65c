// Stand-in for the image loader: loads http(s): and data: URLs for real on a background thread and
// answers the target on the main thread (Bitmap for BitmapTarget, a cache file for FileTarget).
package com.qualator.lib.imagehunter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.qualator.lib.imagehunter.impl.BitmapTarget;
import com.qualator.lib.imagehunter.impl.FileTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageHunter {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "ImageHunter");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private Format format = Format.ARGB_8888;
    private ImageType imageType;
    private String url;

    private ImageHunter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ImageHunter with(Context context) {
        return new ImageHunter(context);
    }

    public ImageHunter decodeFormat(Format format) {
        if (format != null) {
            this.format = format;
        }
        return this;
    }

    /** The file type a FileTarget receives (the image is re-encoded); unset: the bytes as loaded. */
    public ImageHunter imageType(ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    public ImageHunter load(String url) {
        this.url = url;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <R> void into(final Target<R> target) {
        final String src = url;
        target.onLoadStarted(src, null);
        EXECUTOR.execute(() -> {
            Object result = null;
            try {
                byte[] bytes = fetch(src);
                if (target instanceof FileTarget) {
                    result = toFile(bytes);
                } else {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = format.config;
                    result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                }
            } catch (Exception e) {
                android.util.Log.w("ImageHunter", "load failed: " + src, e);
            }
            final Object done = result;
            MAIN.post(() -> {
                if (done == null) {
                    target.onLoadFailed(src, null);
                } else {
                    target.onLoadCompleted(src, (R) done);
                }
            });
        });
    }

    private File toFile(byte[] bytes) throws Exception {
        File dir = new File(context.getCacheDir(), "imagehunter");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new java.io.IOException("cannot make " + dir);
        }
        if (imageType == null) {
            File file = File.createTempFile("img", ".tmp", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            return file;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = format.config;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        if (bitmap == null) {
            throw new java.io.IOException("not an image");
        }
        File file = File.createTempFile("img", imageType.suffix, dir);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(imageType.compressFormat, 100, out);
        }
        return file;
    }

    /** The bytes of an http(s): or data: URL. */
    static byte[] fetch(String src) throws Exception {
        if (TextUtils.isEmpty(src)) {
            throw new IllegalArgumentException("empty url");
        }
        String lower = src.toLowerCase();
        if (lower.startsWith("data:")) {
            int comma = src.indexOf(',');
            if (comma < 0) {
                throw new IllegalArgumentException("bad data url");
            }
            String meta = src.substring(5, comma);
            String data = src.substring(comma + 1);
            if (meta.endsWith(";base64")) {
                return Base64.decode(data, Base64.DEFAULT);
            }
            return URLDecoder.decode(data, "UTF-8").getBytes("ISO-8859-1");
        }
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                conn.disconnect();
                throw new java.io.IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                conn.disconnect();
            }
        }
        throw new IllegalArgumentException("unsupported url: " + src);
    }
}
