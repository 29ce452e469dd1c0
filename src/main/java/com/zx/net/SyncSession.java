/*
 * Fills EventQueue's pending and failed JSON arrays from records 23 and 321 of the id service's
 * preferences. Only the first start call made after Config is initialized does this, and it runs
 * once per SyncSession instance.
 */
package com.zx.net;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.concurrent.atomic.AtomicBoolean;

/** Starts the session: the event queues restored from their records. */
public class SyncSession {
    public static final class SingletonHolder {
        public static final SyncSession INSTANCE = new SyncSession();
    }

    public final AtomicBoolean started = new AtomicBoolean(false);

    public void start() throws Exception {
        // When Config is not yet initialized, the check short-circuits before compareAndSet, so
        // the flag stays false and a later call can still start. Otherwise only the first caller
        // wins the swap.
        if (!Config.initialized || !started.compareAndSet(false, true)) {
            return;
        }
        ServiceHolder.Service service = ServiceHolder.Holder.instance.service;
        EventQueue queue = EventQueue.Holder.instance;
        String pending = service.generateKey(23);
        // An empty record, the default when none is stored, leaves the queue's current array in
        // place. Malformed JSON throws from the JSONArray constructor after the flag is already
        // set.
        if (!TextUtils.isEmpty(pending)) {
            queue.pending = new JSONArray(pending);
        }
        String failed = service.generateKey(321);
        if (!TextUtils.isEmpty(failed)) {
            queue.failed = new JSONArray(failed);
        }
    }
}
