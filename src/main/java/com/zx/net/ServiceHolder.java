/*
 * Holds a single Service that keeps numbered string records and a version number in the private
 * preferences file zx_records, starts the SDK and fetches the id. Each record accessor first calls
 * open with Config.appContext, so start, which sets that context, must run before any record is
 * read or written. fetchId sends meta values and the device id through ResponseFetcher, then
 * parses the reply into a ZXID and reports it to the listener. A reply that differs from
 * Config.configKey is kept in memory and saved as record 16.
 */
package com.zx.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zx.sdk.api.ZXID;
import com.zx.sdk.api.ZXIDListener;

import org.json.JSONObject;

public class ServiceHolder {
    /**
     * The JVM creates the instance when Holder is first used, and class initialization makes that
     * thread-safe.
     */
    public static final class Holder {
        public static final ServiceHolder instance = new ServiceHolder();
    }

    public static final class SingletonHolder {
        /**
         * SingletonHolder.INSTANCE and Holder.instance refer to the same object.
         */
        public static final ServiceHolder INSTANCE = Holder.instance;
    }

    public final Service service = new Service();

    /** The id service: its numbered records, the consent version and the id fetch. */
    public static class Service extends ConfigParser {
        public SharedPreferences prefs;

        /**
         * Synchronized so that two threads opening at once create the preferences handle only
         * once. Later calls reuse it and ignore the context they are given.
         */
        public synchronized void open(Context context) {
            if (prefs == null) {
                prefs = context.getSharedPreferences("zx_records", Context.MODE_PRIVATE);
            }
        }

        public void setVersion(int version) {
            open(Config.appContext);
            // commit writes synchronously and blocks the caller until the value is stored.
            prefs.edit().putInt("version", version).commit();
        }

        public int getVersion() {
            open(Config.appContext);
            // Returns 0 when no version has been saved.
            return prefs.getInt("version", 0);
        }

        /**
         * When now is true, commit writes synchronously. Otherwise apply updates memory at once
         * and writes to disk in the background. Keys are "r" plus the id, so id 16 is stored under
         * r16.
         */
        public void saveRecord(int id, String value, boolean now) {
            open(Config.appContext);
            SharedPreferences.Editor editor = prefs.edit().putString("r" + id, value);
            if (now) {
                editor.commit();
            } else {
                editor.apply();
            }
        }

        /** The record stored under the id ("" when there is none). */
        public String generateKey(int id) {
            open(Config.appContext);
            return prefs.getString("r" + id, "");
        }

        public void start(Context context) {
            // The application context is stored first because every record accessor opens the
            // preferences from Config.appContext.
            Config.appContext = context.getApplicationContext();
            Config.initialize(this);
            EventSync.syncWithServer();
        }

        /**
         * Anything thrown while building the JSON or fetching propagates to the caller, and the
         * listener is then not called.
         */
        public void fetchId(String key, ZXIDListener listener) throws Throwable {
            JSONObject json = new JSONObject();
            json.put("meta", MetaDataReader.getMetaValues());
            json.put("did", DeviceIdHelper.getInstance().getId(Config.appContext));
            String data = ResponseFetcher.fetchResponse(json, MetaDataReader.getAppKey(Config.appContext), key, Config.userId);
            ZXID zxid = parseZxid(key, data);
            if (zxid == null) {
                // A null parse result is reported as failure code 10000 with the raw data as the
                // message, and onSuccess is skipped.
                listener.onFailed(10000, data);
                return;
            }
            // TextUtils.equals treats two nulls as equal, so the record is rewritten only when the
            // data differs from the cached key.
            if (!TextUtils.equals(data, Config.configKey)) {
                onConfigChanged(data);
            }
            listener.onSuccess(zxid);
        }

        @Override
        public void onConfigChanged(String caid) {
            // Updates the in-memory key, then persists it with commit under r16.
            Config.configKey = caid;
            saveRecord(16, caid, true);
        }
    }
}
