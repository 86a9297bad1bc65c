// Stand-in for the app's image upload: real multipart HTTP POST of the file to <base_url>/image/upload.
package com.fenvolin.jalbelor.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.jalbelor.network.ApiExecManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The answer is {"status":{"code":0,"message":""},"result":{"url":"...","cdnUrl":"..."}}; a code other
 * than 0, an HTTP error, a missing file or no base URL setting ends in onFail.
 */
public class ImageUploadUtil {
    private static final int TIMEOUT_MS = 15000;

    public interface ImageUploadCallback {
        void onSuccess(String path, String url, String cdnUrl);

        void onFail(String path, Throwable throwable);
    }

    public static void uploadImage(Context context, final String path, final ImageUploadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String[] urls = upload(path);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(path, urls[0], urls[1]);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail(path, e);
                            }
                        }
                    });
                }
            }
        }, "ImageUpload").start();
    }

    private static String[] upload(String path) throws Exception {
        String base = ApiExecManager.getBaseUrl();
        if (base == null || base.isEmpty()) {
            throw new IOException("no network base_url setting");
        }
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) {
            throw new IOException("no such image: " + path);
        }
        String boundary = "----upload" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + "/image/upload").openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int httpCode = conn.getResponseCode();
            if (httpCode < 200 || httpCode >= 300) {
                throw new IOException("HTTP " + httpCode);
            }
            JSONObject answer;
            try (InputStream in = conn.getInputStream()) {
                answer = new JSONObject(readAll(in));
            }
            JSONObject status = answer.optJSONObject("status");
            int code = status == null ? -1 : status.optInt("code", -1);
            if (code != 0) {
                throw new IOException(status == null ? "no status" : status.optString("message", "code " + code));
            }
            JSONObject result = answer.optJSONObject("result");
            String url = result == null ? "" : result.optString("url", "");
            if (url.isEmpty()) {
                throw new IOException("no url in the answer");
            }
            return new String[]{url, result.optString("cdnUrl", url)};
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }
}
