/*
 * Gives access to one lazily created LocalStore that holds the library's stores. JsonItem,
 * RuleRecords and LocalCache all read and write the shared gtc_local preferences file through
 * prefs(), while StubStore uses its own file. Writes use commit, so they finish before returning
 * and report success as a boolean.
 */
package com.getui.gtc.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gtc.base.GtcProvider;

import org.json.JSONObject;

/** The library's local store: ids, the log-upload config, download counts per rule, pending report events. */
public final class ConfigStore {
    private ConfigStore() {
    }

    public static LocalStore getInstance() {
        return LocalStore.getInstance();
    }

    static SharedPreferences prefs() {
        return GtcProvider.context().getSharedPreferences("gtc_local", Context.MODE_PRIVATE);
    }

    public static final class LocalStore {
        /**
         * Volatile, so the double-checked locking in getInstance hands other threads a fully built
         * store.
         */
        private static volatile LocalStore instance;

        /**
         * These are built with the store, so each sub-store can read its preferences as soon as
         * getInstance first runs; GtcProvider needs a context by then.
         */
        public final StubStore stubStore = new StubStore();
        public final JsonItem logUploadConfig = new JsonItem("log_upload_config");
        public final RuleRecords ruleRecords = new RuleRecords();
        public final LocalCache localCache = new LocalCache();

        private LocalStore() {
        }

        public static LocalStore getInstance() {
            if (instance == null) {
                synchronized (LocalStore.class) {
                    if (instance == null) {
                        instance = new LocalStore();
                    }
                }
            }
            return instance;
        }

        public static LocalStore instance() {
            return getInstance();
        }
    }

    /** A JSON object kept under one name; null clears it. */
    public static final class JsonItem {
        private final String name;

        JsonItem(String name) {
            this.name = name;
        }

        /**
         * Returns null both when nothing is stored and when the stored text is not valid JSON.
         */
        public JSONObject get() {
            String s = prefs().getString(name, null);
            if (s == null) {
                return null;
            }
            try {
                return new JSONObject(s);
            } catch (Throwable e) {
                return null;
            }
        }

        public boolean set(JSONObject value) {
            SharedPreferences.Editor e = prefs().edit();
            if (value == null) {
                e.remove(name);
            } else {
                e.putString(name, value.toString());
            }
            return e.commit();
        }
    }

    /** Per rule: a download count and the time its count window started. */
    public static final class RuleRecords {
        /**
         * Keys are built per rule id; for example, rule 7 uses rule_count_7 and rule_time_7, and
         * missing entries read as 0.
         */
        public int getCount(int ruleId) {
            return prefs().getInt("rule_count_" + ruleId, 0);
        }

        public long getLastTime(int ruleId) {
            return prefs().getLong("rule_time_" + ruleId, 0L);
        }

        public boolean update(int ruleId, long lastTime, int count) {
            // Both values go into one edit, so the count and its window start are committed
            // together.
            return prefs().edit().putLong("rule_time_" + ruleId, lastTime).putInt("rule_count_" + ruleId, count).commit();
        }
    }

    /** Report events waiting to be sent. */
    public static final class LocalCache {
        /**
         * Read once when the store is built; after that, callers see this field, not the file.
         */
        public String reportEvents = prefs().getString("report_events", "");

        public boolean saveReportEvents(String events) {
            // The field changes before the commit, so it holds the new events even if the write
            // fails.
            reportEvents = events;
            return prefs().edit().putString("report_events", events).commit();
        }
    }
}
