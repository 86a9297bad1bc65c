// Stand-in for the app's image picker: starts the system picker (ACTION_GET_CONTENT image/*) for result and
// reads its result as local file paths (content Uris copied into the cache, scaled to the compress width).
package com.qualator.lib.piston;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.framework.Framework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Piston {

    /** Paths a picker may return directly (ArrayList<String> extra). */
    public static final String EXTRA_RESULT_PATHS = "piston_result_paths";

    /** Compression of the last started choice, used when its result is read. */
    private static int sCompressWidth = -1;
    private static int sCompressQuality = 90;

    private final Activity activity;

    private Piston(Activity activity) {
        this.activity = activity;
    }

    public static Piston from(Activity activity) {
        return new Piston(activity);
    }

    public Choose choose() {
        return new Choose(activity);
    }

    public static class Choose {
        private final Activity activity;
        private int maxSelectable = 1;
        private boolean videoMode;
        private int compressWidth = -1;
        private int compressQuality = 90;

        Choose(Activity activity) {
            this.activity = activity;
        }

        public Choose avatarMode(boolean avatar) {
            return this;
        }

        public Choose withCamera(boolean camera) {
            return this;
        }

        public Choose gifTag(boolean gifTag) {
            return this;
        }

        public Choose gifLimit(int mb) {
            return this;
        }

        public Choose selectTip(String tip) {
            return this;
        }

        public Choose withPathCheck(boolean check) {
            return this;
        }

        public Choose countMode(boolean countMode) {
            return this;
        }

        public Choose withEditOptions(int options) {
            return this;
        }

        public Choose videoMode(boolean videoMode) {
            this.videoMode = videoMode;
            return this;
        }

        public Choose maxSelectable(int max) {
            this.maxSelectable = max;
            return this;
        }

        /** Picked images wider than width are scaled down to it (width <= 0: as they are). */
        public Choose compress(int width, int height) {
            return compress(width, height, 90);
        }

        public Choose compress(int width, int height, int quality) {
            this.compressWidth = width;
            this.compressQuality = quality > 0 && quality <= 100 ? quality : 90;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(videoMode ? "video/*" : "image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (maxSelectable > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            return intent;
        }

        public void forResult(int requestCode) {
            sCompressWidth = compressWidth;
            sCompressQuality = compressQuality;
            try {
                activity.startActivityForResult(getIntent(), requestCode);
            } catch (Exception e) {
                Log.w("Piston", "no picker activity", e);
            }
        }
    }

    /** Local paths of a picker result; never null (empty when nothing was picked). */
    public static ArrayList<String> forChoosePath(Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (data == null) {
            return paths;
        }
        ArrayList<String> direct = data.getStringArrayListExtra(EXTRA_RESULT_PATHS);
        if (direct != null) {
            paths.addAll(direct);
            return paths;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        Context context = Framework.appContext();
        for (Uri uri : uris) {
            String path = toLocalPath(context, uri);
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    private static String toLocalPath(Context context, Uri uri) {
        try {
            File source;
            if ("file".equals(uri.getScheme())) {
                source = new File(uri.getPath());
            } else {
                File dir = new File(context.getCacheDir(), "piston");
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    return null;
                }
                source = File.createTempFile("pick", ".img", dir);
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(source)) {
                    if (in == null) {
                        return null;
                    }
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return compress(source);
        } catch (Exception e) {
            Log.w("Piston", "cannot read " + uri, e);
            return null;
        }
    }

    private static String compress(File file) {
        if (sCompressWidth <= 0) {
            return file.getAbsolutePath();
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= sCompressWidth) {
            return file.getAbsolutePath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return file.getAbsolutePath();
        }
        int height = Math.max(1, (int) ((long) bitmap.getHeight() * sCompressWidth / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sCompressWidth, height, true);
        File out = new File(file.getParentFile(), file.getName() + "_c.jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, sCompressQuality, os);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return file.getAbsolutePath();
        }
    }
}
