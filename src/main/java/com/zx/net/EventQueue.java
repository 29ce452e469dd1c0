/*
 * Holds two in-memory JSON arrays of events, pending and failed, in a single shared instance.
 * recordEvent hands the work to a secondary executor. There each event is stamped with the current
 * time and appended to pending. Once Config.initialized is true, the full pending array is saved
 * as record 23.
 */
package com.zx.net;

import apkmanager.stringen.v1.Hd0037a65;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventQueue {
    /**
     * The nested holder creates the instance lazily and thread-safely, on first access to
     * Holder.instance.
     */
    public static final class Holder {
        public static final EventQueue instance = new EventQueue();
    }

    public JSONArray pending = new JSONArray();
    public JSONArray failed = new JSONArray();

    /**
     * Copies ja1 and then ja2 into a new array, stopping once max items are taken, so entries from
     * ja1 always come first. With 3 items in ja1, 4 in ja2 and max 5, the result holds all of ja1
     * plus the first 2 of ja2.
     */
    public final JSONArray mergeFirst(JSONArray ja1, JSONArray ja2, int max) throws JSONException {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < ja1.length(); i++) {
            if (ja.length() >= max) {
                return ja;
            }
            ja.put(ja1.get(i));
        }
        for (int i = 0; i < ja2.length(); i++) {
            if (ja.length() >= max) {
                return ja;
            }
            ja.put(ja2.get(i));
        }
        return ja;
    }

    /**
     * A rejected task, or any other throwable from execute, is logged and the task is not run.
     */
    public final void submit(Runnable task) {
        try {
            ExecutorHolder.Holder.instance.secondaryExecutor.execute(task);
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }

    public void recordEvent(final String event, final String label, final String value) {
        try {
            submit(new Runnable() {
                @Override
                public void run() {
                    String queuePrefix = Hd0037a65._se_v1("").intern();
                    String addedPrefix = Hd0037a65._se_v1("").intern();
                    String overflowPrefix = Hd0037a65._se_v1("").intern();
                    try {
                        // At most 100 events are kept. Later ones are logged with the count and
                        // discarded, and no older entry is replaced.
                        if (pending.length() >= 100) {
                            Logger2.info(new StringBuilder(overflowPrefix).append(pending.length()).toString());
                            return;
                        }
                        long l = System.currentTimeMillis();
                        JSONObject jo = new JSONObject();
                        jo.put(Hd0037a65._se_v1("").intern(), l);
                        jo.put(Hd0037a65._se_v1("").intern(), event);
                        jo.put(Hd0037a65._se_v1("").intern(), label);
                        jo.put(Hd0037a65._se_v1("").intern(), value);
                        pending.put(jo);
                        Logger2.info(new StringBuilder(addedPrefix).append(jo.toString()).toString());
                        if (Config.initialized) {
                            Logger2.info(new StringBuilder(queuePrefix).append(pending.toString()).toString());
                            ServiceHolder.Holder.instance.service.saveRecord(23, pending.toString(), true);
                        }
                    } catch (Throwable e) {
                        Logger2.error(e);
                    }
                }
            });
        } catch (Throwable e) {
            Logger2.error(e);
        }
    }
}
