/*
 * Keeps per-event call counts as int entries in a separate preferences file, through one editor
 * made when the store is built.
 */
package cn.jpush.android.stat;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Map;

public class ApiStatStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public ApiStatStore(Context context) {
        prefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public Map<String, Integer> getAllCounts() {
        // Only increment writes here, so every value is an Integer.
        return (Map<String, Integer>) prefs.getAll();
    }

    public void increment(String key) {
        // A missing key starts at 0, so its first call stores 1.
        int count = prefs.getInt(key, 0);
        editor.putInt(key, ++count);
        editor.apply();
    }

    public void clear() {
        // Removes every entry in this file, not only the counted events.
        editor.clear();
        editor.apply();
    }
}
