/*
 * Syncs config (skipped when Config.optOut is set) and events with the server. It then sends the
 * listener a message holding a zero code and the JSON form of the current Config. Any failure
 * propagates to the caller.
 */
package com.zx.net;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.zx.module.base.Listener;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class StatusNotifier implements MessageSource {
    public Listener listener;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean ready = new AtomicBoolean(false);

    public static void notifyStatus(StatusNotifier so) throws Throwable {
        // The user id is captured before syncing so that it can be compared once the sync
        // finishes.
        String string = Config.userId;
        if (!Config.optOut) {
            ConfigSync.syncConfig();
        }
        EventSync.syncWithServer();
        JSONObject json = new JSONObject();
        json.put(Hd0037a65._se_v1("").intern(), 0);
        String s = Config.toJsonString();
        json.put(Hd0037a65._se_v1("").intern(), s);
        String msg = json.toString();
        // listener is used without a null check, so it must be set first. Any repeat call below
        // sends this same msg, built before the comparison.
        so.listener.onMessage(Hd0037a65._se_v1("").intern(), msg);
        // Notify again when the user id changed during the sync
        if (!TextUtils.equals(string, Config.userId)) {
            so.listener.onMessage(Hd0037a65._se_v1("").intern(), msg);
        }
    }
}
