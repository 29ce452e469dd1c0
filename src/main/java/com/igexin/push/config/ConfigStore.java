package com.igexin.push.config;

import android.content.ContentValues;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.core.CoreContext;
import com.igexin.push.task.Task;

/**
 * The config the server handed down (its config text, the server-list config, the switches),
 * in force in memory and kept as key/value rows of the push database.
 */
public final class ConfigStore {
    public static final int KEY_CONFIG = 1;
    public static final int KEY_IDC_CONFIG = 2;
    public static final int KEY_FLAG = 3;
    public static final int KEY_TIMEOUT = 4;
    private static final ConfigStore instance = new ConfigStore();
    /** The server's config text now in force. */
    public volatile String config;

    private ConfigStore() {
    }

    public static ConfigStore getInstance() {
        return instance;
    }

    /** The config text given is the one in force; kept is whether it is also written down. */
    public void apply(String text, boolean kept) {
        config = text;
        if (kept) {
            keep(KEY_CONFIG, text);
        }
    }

    /** A task that writes the value under its key. */
    public Task keep(final int key, final String value) {
        return new Task() {
            @Override
            public void execute() {
                ContentValues cv = new ContentValues();
                cv.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(key));
                cv.put(XorStringCodec._se_v1("").intern(), value);
                CoreContext.Holder.getInstance().getDatabase().replace(XorStringCodec._se_v1("").intern(), null, cv);
            }
        };
    }
}
