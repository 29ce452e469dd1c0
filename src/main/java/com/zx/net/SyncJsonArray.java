/*
 * A JSONArray whose overridden reads, writes, removals and toString are synchronized on the array
 * itself. It adds a prefix search and removal from the front. Methods not overridden here stay
 * unsynchronized.
 */
package com.zx.net;

import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import org.json.JSONArray;
import org.json.JSONException;

public class SyncJsonArray extends JSONArray {

    public SyncJsonArray() {
        super();
    }

    public SyncJsonArray(String json) throws JSONException {
        super(json);
    }

    @Override
    public synchronized String getString(int index) throws JSONException {
        return super.getString(index);
    }

    @Override
    public synchronized JSONArray put(int index, Object value) throws JSONException {
        return super.put(index, value);
    }

    @Override
    public synchronized JSONArray put(Object value) {
        return super.put(value);
    }

    @Override
    public synchronized JSONArray put(boolean value) {
        return super.put(value);
    }

    @Override
    public synchronized Object remove(int index) {
        return super.remove(index);
    }

    @Override
    public synchronized String toString() {
        return super.toString();
    }

    public synchronized int indexOfPrefix(String prefix) throws JSONException {
        // The first string starting with prefix wins. An empty or null prefix returns -1 without
        // scanning.
        if (!TextUtils.isEmpty(prefix)) {
            for (int i = 0; i < length(); i++) {
                String s = super.getString(i);
                if (s.startsWith(prefix)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Each pass removes index 0, so the remaining items shift down. Zero or a negative count
     * removes nothing. Passes beyond the current length remove nothing on Android's JSONArray, but
     * still log.
     */
    public synchronized void removeFirst(int count) {
        for (int i = 0; i < count; i++) {
            super.remove(0);
            Logger2.warn(Hd0037a65._se_v1("").intern() + i);
        }
    }
}
