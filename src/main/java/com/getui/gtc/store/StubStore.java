package com.getui.gtc.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gtc.base.GtcProvider;

/**
 * Small values kept across runs, each under a numeric id: 4 the server-given client id, 9 the locally
 * made id, 15 the time of the last info report. A field changes only once its value is written.
 */
public final class StubStore {
    static final String PREFS = "gtc_stub";

    public String clientId;
    public String generatedId;
    public long lastTime;

    StubStore() {
        SharedPreferences sp = prefs();
        clientId = sp.getString("4", null);
        generatedId = sp.getString("9", null);
        lastTime = sp.getLong("15", 0L);
    }

    private static SharedPreferences prefs() {
        return GtcProvider.context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean write(int id, String value) {
        return prefs().edit().putString(String.valueOf(id), value).commit();
    }

    public boolean tryAcquire(int id, long value) {
        return prefs().edit().putLong(String.valueOf(id), value).commit();
    }
}
