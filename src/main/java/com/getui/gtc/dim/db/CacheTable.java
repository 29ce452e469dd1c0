/*
 * Stores objects under string keys in one SQLite table: saveValue serializes with EnvUtil,
 * encrypts with SecureCryptTools, Base64-encodes and writes the text with the current time, and
 * loadValue reverses those steps. Base64 text longer than 5120 characters goes to a file in the
 * app cache directory, named by a digest of the key plus a suffix, and the row keeps a marker
 * string instead. refreshDeviceInfo keeps a row describing brand and OS version and, when that
 * changes, blanks the data of a fixed set of keys.
 */
package com.getui.gtc.dim.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.crypt.SecureCryptTools;
import com.getui.gtc.base.db.AbstractTable;
import com.getui.gtc.dim.cache.CacheEntry;
import com.getui.gtc.dim.pkginfo.EnvUtil;
import com.getui.gtc.logupload.Logger2;

import java.io.File;

/**
 * Row access goes through AbstractTable's getReadableDatabase, query, update and replace, using
 * the table name and create statement returned below.
 */
public class CacheTable extends AbstractTable {
    @Override
    public String getTableName() {
        return Hd0037a65._se_v1("").intern();
    }

    @Override
    public String createSql() {
        return Hd0037a65._se_v1("").intern();
    }

    /**
     * 读取value
     *
     * @param key 键值
     * @return CacheEntry
     */
    public final CacheEntry loadValue(String key) {
        final String DATA = Hd0037a65._se_v1("").intern(), TIME = Hd0037a65._se_v1("").intern();
        Cursor cursor = null;
        CacheEntry en = null;

        try {
            SQLiteDatabase database = getReadableDatabase();
            // The single bind argument is the key, so the selection matches that key's row; only
            // the time and data columns are read.
            cursor = database.query(Hd0037a65._se_v1("").intern(), new String[] {
                    TIME, DATA
            }, Hd0037a65._se_v1("").intern(), new String[] {
                    String.valueOf(key)
            }, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex(DATA));
                    long time = cursor.getLong(cursor.getColumnIndex(TIME));
                    // The entry is built before the data is checked, so a row with empty data
                    // gives an entry with a time and a null value, while no row gives null.
                    en = new CacheEntry(null, time);

                    if (!TextUtils.isEmpty(value)) {
                        // 内容存放在缓存文件中
                        if (value.equals(Hd0037a65._se_v1("").intern())) {
                            // The file name must be derived exactly as in saveValue, key plus the
                            // same suffix digested the same way, or a large value cannot be found
                            // again.
                            File f = new File(GtcProvider.context().getCacheDir(),
                                    CryptTools.digestToHexString(
                                            Hd0037a65._se_v1("").intern(),
                                            (key + Hd0037a65._se_v1("").intern()).getBytes()));
                            if (f.exists()) {
                                // If the file is missing, the marker text itself goes on to the
                                // decode step; any exception there is caught below and the entry
                                // is returned with value still null.
                                value = new String(EnvUtil.readBytes(f));
                            }
                        }

                        // Reverses saveValue: Base64-decode, decrypt, then rebuild the object with
                        // EnvUtil.toObject.
                        byte[] bytes = Base64.decode(value, Base64.DEFAULT);
                        en.value = EnvUtil.toObject(SecureCryptTools.getInstance().decrypt(bytes));
                    }

                    // Only the first matching row is used.
                    break;
                }
            }
        } catch (Throwable e) {
            Logger2.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return en;
    }

    /**
     * 保存value
     *
     * @param key key
     * @param value value
     * @return 是否成功
     */
    public final boolean saveValue(String key, Object value) {
        final String DATA = Hd0037a65._se_v1("").intern(), TIME = Hd0037a65._se_v1("").intern(), KEY = Hd0037a65._se_v1("").intern();
        String strValue = "";
        // -1 is the failure value replace returns, so it stands for not saved until replace
        // succeeds.
        long rowId = -1;

        try {
            byte[] data = EnvUtil.toBytes(value);
            strValue = Base64.encodeToString(SecureCryptTools.getInstance().encrypt(data), Base64.DEFAULT);

            // 内容超过5Kb的文本用文件存储
            if (strValue.length() > 1024 * 5) {
                File f = new File(GtcProvider.context().getCacheDir(),
                        CryptTools.digestToHexString(
                                Hd0037a65._se_v1("").intern(), (key + Hd0037a65._se_v1("").intern()).getBytes()));
                // The Base64 text is written, not the raw encrypted bytes, so loadValue reads it
                // back as a string before decoding.
                EnvUtil.writeBytes(strValue.getBytes(), f);
                strValue = Hd0037a65._se_v1("").intern();
            }
        } catch (Throwable e) {
            try {
                // On a serialization, encryption or file failure the row is still written with
                // empty data, which loadValue returns as an entry with a null value.
                strValue = "";
                Logger2.warn(Hd0037a65._se_v1("").intern().concat(String.valueOf(value)));
            } catch (Throwable e2) {
                Logger2.error(e2);
                return false;
            }
        }

        try {
            // replace可用于存在与不存在的情况
            ContentValues values = new ContentValues();
            values.put(KEY, key);
            values.put(TIME, System.currentTimeMillis());
            values.put(DATA, strValue);

            Logger2.info(key + Hd0037a65._se_v1("").intern() + strValue);
            // Replace inserts the row or overwrites an existing one with the same key, and
            // refreshes its time.
            rowId = replace(null, values);
        } catch (Throwable e) {
            Logger2.error(e);
        }

        return rowId != -1;
    }

    /**
     * 刷新设备信息，判断设备信息在上次查询时是否变化
     * 设备信息包括系统版本，品牌
     */
    public final void refreshDeviceInfo() {
        // The device row lives in the same table as cached values, under its own key.
        final String DEVICE_ROW_KEY = Hd0037a65._se_v1("").intern();
        final String SELECTION = Hd0037a65._se_v1("").intern(), TIME = Hd0037a65._se_v1("").intern();
        final String KEY = Hd0037a65._se_v1("").intern(), DATA = Hd0037a65._se_v1("").intern();

        String deviceInfo = Build.BRAND + Hd0037a65._se_v1("").intern() + Build.VERSION.SDK_INT
                + Hd0037a65._se_v1("").intern() + Build.VERSION.RELEASE;

        Cursor cursor = null;
        try {
            cursor = query(new String[] {
                    KEY, TIME, DATA
            }, SELECTION, new String[] {
                    DEVICE_ROW_KEY
            });

            String lastDeviceInfo = null;
            // Only the first matching row is read; with no row, lastDeviceInfo stays null, the
            // comparison below fails and the reset runs, as on first use.
            if (cursor != null && cursor.moveToNext()) {
                lastDeviceInfo = cursor.getString(cursor.getColumnIndex(DATA));
                Logger2.info(Hd0037a65._se_v1("").intern().concat(String.valueOf(lastDeviceInfo)));
            }

            if (!deviceInfo.equals(lastDeviceInfo)) {
                Logger2.info(Hd0037a65._se_v1("").intern());

                // 先将下列键对应的值置为空字符
                String[] keys = {
                        Hd0037a65._se_v1("").intern(),
                        Hd0037a65._se_v1("").intern(),
                        Hd0037a65._se_v1("").intern(),
                        Hd0037a65._se_v1("").intern(),
                        Hd0037a65._se_v1("").intern(),
                        Hd0037a65._se_v1("").intern(),
                        Hd0037a65._se_v1("").intern(),
                        Hd0037a65._se_v1("").intern()
                };

                StringBuilder builder = new StringBuilder();
                // Repeats SELECTION once per key with a separator between them, so the eight keys
                // give eight clauses whose bind arguments follow the keys array order.
                for (int i = 0, len = keys.length; i < len; i++) {
                    builder.append(SELECTION);
                    if (i != len - 1) {
                        builder.append(Hd0037a65._se_v1("").intern());
                    }
                }

                ContentValues values = new ContentValues();
                values.put(DATA, "");

                // Clears only the data column of those rows; their time values are left as they
                // were.
                update(values, builder.toString(), keys);

                // 更新设备信息
                ContentValues values2 = new ContentValues();
                values2.put(KEY, DEVICE_ROW_KEY);
                values2.put(TIME, System.currentTimeMillis());
                values2.put(DATA, deviceInfo);

                // The new device info is saved only after the blanking update, so if that update
                // throws, the old info stays and the next call repeats the reset.
                long r2 = replace(null, values2);
                Logger2.info(new StringBuilder(Hd0037a65._se_v1("").intern()).append(r2 != -1 ? Hd0037a65._se_v1("").intern() : Hd0037a65._se_v1("").intern())
                        .append(Hd0037a65._se_v1("").intern()).append(deviceInfo).toString());
            }
        } catch (Throwable e) {
            // The failure is logged wrapped in a new Exception whose message carries the device
            // string built above.
            Logger2.error(new Exception(Hd0037a65._se_v1("").intern().concat(String.valueOf(deviceInfo)), e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
