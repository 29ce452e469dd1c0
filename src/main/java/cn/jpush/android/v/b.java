package cn.jpush.android.v;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

public class b extends e {


    private static final String[] a = new String[]{XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()};
    private static volatile b b;
    private static final Object c = new Object();

    private b(Context context) {
        super(context, XorStringCodec._se_v1("").intern(), null, 1);
    }

    public static b a(Context context) {
        if (b == null) {
            synchronized (c) {
                if (b == null) {
                    b = new b(context.getApplicationContext());
                }
            }
        }

        return b;
    }

    public static c a(Cursor c) {
        String LOG_TAG = XorStringCodec._se_v1("").intern();
        c entry = null;
        if (c != null && c.getCount() != 0) {
            try {
                entry = new c();
                entry.a(c.getLong(1));
                entry.a(c.getInt(2));
                entry.b(c.getInt(3));
                entry.c(c.getInt(4));
                entry.a(cn.jpush.android.ad.d.c(c.getString(5)));
                entry.c(c.getLong(6));
                entry.b(c.getLong(7));
                Logger.i(LOG_TAG, entry.toString());
            } catch (Exception ex) {
                ex.getStackTrace();
                Logger.w(LOG_TAG, XorStringCodec._se_v1("").intern() + ex.getMessage());
                entry = null;
            }

            return entry;
        } else {
            Logger.d(LOG_TAG, "");
            return null;
        }
    }

    public int a(long _id) {
        String wherePrefix = XorStringCodec._se_v1("").intern();
        int result = 0;
        if (this.a(true)) {
            try {
                String whereClause = wherePrefix + _id;
                result = this.getWritableDatabase().delete(XorStringCodec._se_v1("").intern(), whereClause, null);
            } catch (Exception ex) {
                result = 0;
            } finally {
                this.b(true);
            }
        }

        return result;
    }

    public long a(long _id, int type, int count, int status, String message, long startTime, long endTime) {
        long id = 0L;
        if (this.a(true)) {
            try {
                ContentValues values = new ContentValues();
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(_id));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(type));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(count));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(status));
                values.put(XorStringCodec._se_v1("").intern(), cn.jpush.android.ad.d.c(message));
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(startTime));
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(endTime));
                id = this.getWritableDatabase().insert(XorStringCodec._se_v1("").intern(), null, values);
            } catch (Exception ex) {
            } finally {
                this.b(true);
            }
        }

        return id;
    }

    public Cursor a(int type, long _id) {
        String selection = XorStringCodec._se_v1("").intern() + type + XorStringCodec._se_v1("").intern() + _id;

        try {
            return this.getReadableDatabase().query(true, XorStringCodec._se_v1("").intern(), a, selection, null, null, null, null, null);
        } catch (Exception ex) {
            String msg = XorStringCodec._se_v1("").intern() + ex.getMessage();
            String LOG_TAG = XorStringCodec._se_v1("").intern();
            Logger.w(LOG_TAG, msg);
            return null;
        }
    }

    public Cursor a(long _id, long count) {
        String LOG_TAG = "";
        String selection = XorStringCodec._se_v1("").intern() + (count + _id) + "" + _id;

        try {
            return this.getReadableDatabase().query(true, XorStringCodec._se_v1("").intern(), a, selection, null, null, null, null, null);
        } catch (Exception ex) {
            Logger.w(LOG_TAG, "" + ex.getMessage());
            return null;
        }
    }

    public c a(long _id, int type) throws Exception {
        String LOG_TAG = XorStringCodec._se_v1("").intern();
        String whereClause = XorStringCodec._se_v1("").intern();
        if (!this.a(false)) {
            throw new Exception(XorStringCodec._se_v1("").intern());
        } else {
            Cursor cursor = null;

            c entry;
            try {
                whereClause = whereClause + _id + LOG_TAG + type;
                cursor = this.getReadableDatabase().query(true, XorStringCodec._se_v1("").intern(), a, whereClause, null, null, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }

                entry = a(cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.b(false);
            }

            return entry;
        }
    }

    // Reads the stored ids, then runs a statement on the writable database.
    public int[] a() {
        int[] result = null;
        String selection = XorStringCodec._se_v1("").intern();
        if (this.a(false)) {
            Cursor cursor = null;
            boolean writeAcquired = false;

            try {
                String[] projection = new String[]{XorStringCodec._se_v1("").intern()};
                cursor = this.getReadableDatabase().query(true, XorStringCodec._se_v1("").intern(), projection, selection, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    result = new int[cursor.getCount()];
                    cursor.moveToFirst();
                    int key = 0;

                    do {
                        result[key] = cursor.getInt(0);
                        ++key;
                    } while (cursor.moveToNext());
                }

                if (this.a(true)) {
                    writeAcquired = true;
                    this.getWritableDatabase().execSQL(XorStringCodec._se_v1("").intern());
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                this.b(false);
                if (writeAcquired) {
                    this.b(true);
                }
            }
        }

        return result;
    }

    public long b(long _id, int type, int count, int status, String message, long startTime, long endTime) {
        String wherePrefix = XorStringCodec._se_v1("").intern();
        if (this.a(true)) {
            try {
                String whereClause = wherePrefix + _id;
                ContentValues values = new ContentValues();
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(_id));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(type));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(count));
                values.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(status));
                values.put(XorStringCodec._se_v1("").intern(), cn.jpush.android.ad.d.c(message));
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(startTime));
                values.put(XorStringCodec._se_v1("").intern(), Long.valueOf(endTime));
                int updated = this.getWritableDatabase().update(XorStringCodec._se_v1("").intern(), values, whereClause, null);
                return updated;
            } catch (Exception ex) {
                return 0L;
            } finally {
                this.b(true);
            }
        } else {
            return 0L;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(XorStringCodec._se_v1("").intern());
        } catch (Exception ex) {
            Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(XorStringCodec._se_v1("").intern());
        this.onCreate(db);
    }
}
