/*
 * Reads the app's WebView cookie store, an SQLite file named Cookies in the private "webview"
 * directory, and turns matching rows into CookiePair values. One shared instance holds the
 * database handle. getCookiePairs opens it through init when it is missing, closed or writable,
 * queries the cookies table, builds each row through CookieResult, then closes the handle, so
 * every call reopens the file. Errors are printed, never thrown, and callers may get an empty
 * list.
 */
package com.qualator.lib.webview.cookie;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CookieDatabaseManager {
    private static final String COOKIE_DIR_NAME = "webview";
    private static final String COOKIE_FILE_NAME = "Cookies";
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile CookieDatabaseManager mInstance = null;
    private SQLiteDatabase mDatabase;

    public static CookieDatabaseManager getInstance() {
        if (mInstance == null) {
            synchronized (CookieDatabaseManager.class) {
                if (mInstance == null) {
                    mInstance = new CookieDatabaseManager();
                }
            }
        }
        return mInstance;
    }

    private CookieDatabaseManager() {
    }

    public void init(Context context) {
        try {
            //以只读的形式打开WebView的cookie库。
            File webViewCacheDir = context.getDir(COOKIE_DIR_NAME, Context.MODE_PRIVATE);
            File dbFile = new File(webViewCacheDir.getAbsolutePath() + "/" + COOKIE_FILE_NAME);
            // If the file is absent or opening throws, mDatabase keeps its previous value, and
            // getCookiePairs then returns an empty list.
            if (dbFile.exists() && !TextUtils.isEmpty(dbFile.getAbsolutePath())) {
                //获取webview cookie 数据库
                mDatabase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<CookiePair> getCookiePairs(Context ctx, String domain) {
        List<CookiePair> list = new ArrayList<>();
        // Also reopens when the handle is writable, so queries run on a read-only connection.
        if (mDatabase == null || !mDatabase.isOpen() || !mDatabase.isReadOnly()) {
            init(ctx);
        }

        Cursor cursor = null;
        try {
            if (mDatabase != null) {
                // Wrapping in % makes LIKE a substring match: "example.com" selects host keys such
                // as ".example.com" and "api.example.com".
                domain = "%" + domain + "%";
                cursor = mDatabase.query("cookies",
                        new String[]{"host_key", "path", "name", "value", "expires_utc", "httpOnly", "secure"},
                        "host_key like ?", new String[]{domain}, null, null, "name desc");
                while (cursor.moveToNext()) {
                    String host_key = cursor.getString(0);
                    String path = cursor.getString(1);
                    String name = cursor.getString(2);
                    String value = cursor.getString(3);
                    String expires_utc = cursor.getString(4);
                    int httponly = cursor.getInt(5);
                    int secure = cursor.getInt(6);
                    CookieResult cookieResult = new CookieResult();
                    cookieResult.domain = host_key;
                    cookieResult.path = path;
                    cookieResult.name = name;
                    cookieResult.value = value;
                    cookieResult.expires = expires_utc;
                    // The flag columns are read as integers, and only the value 1 counts as set.
                    cookieResult.httpOnly = httponly == 1;
                    cookieResult.secure = secure == 1;
                    list.add(cookieResult.getCookie());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // After this close, the next call finds the handle closed and reopens it through init.
            if (mDatabase != null) {
                mDatabase.close();
            }
        }
        return list;
    }

    public void closeCookieDatabase() {
        try {
            if (mDatabase != null) {
                mDatabase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
