/*
 * Reads one cached device id from a local SQLite database. If the database file exists, it opens
 * it through a lazily created, shared helper, queries the first row's blob column, and turns the
 * blob into a string with PayloadEncryptor keyed by the MD5 hex of the package name. Any exception
 * is logged and yields null.
 */
package com.getui.gtc.support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.i.encrypt.FileEncryptor;
import com.getui.gtc.i.encrypt.PayloadEncryptor;
import com.getui.gtc.logupload.Logger2;

/**
 * 读取并解密本地数据库中缓存的值
 */
@SuppressWarnings("TryFinallyCanBeTryWithResources")
public final class CacheReader {

    public static String readDeviceId(Context context) {
        SQLiteDatabase db = null;
        // Checking the path first keeps the helper from creating an empty database when none
        // exists.
        if (!context.getDatabasePath(XorStringCodec._se_v1("").intern()).exists()) {
            return null;
        }
        if (dbHelper == null) {
            dbHelper = new CacheDbHelper(context);
        }
        String id = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.query(XorStringCodec._se_v1("").intern(), new String[]{XorStringCodec._se_v1("").intern()},
                    XorStringCodec._se_v1("").intern(),
                    new String[]{XorStringCodec._se_v1("").intern()}, null, null, null);
            // Only the first matching row's first column is read; no row or a null blob leaves the
            // result null.
            if (cursor != null && cursor.moveToNext()) {
                byte[] blob = cursor.getBlob(0);
                if (blob != null) {
                    id = new String(PayloadEncryptor.encrypt(blob, FileEncryptor.md5Hex(context.getPackageName())));
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after each read, so the next call reopens it through the same
            // helper.
            if (db != null) {
                db.close();
            }
        }
        return id;
    }

    private static CacheDbHelper dbHelper;

    /**
     * 缓存——数据库帮助类
     */
    static final class CacheDbHelper extends SQLiteOpenHelper {

        CacheDbHelper(Context context) {
            // Version 5 with empty onCreate and onUpgrade means opening the file never creates or
            // alters tables.
            super(context, XorStringCodec._se_v1("").intern(), null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

}
