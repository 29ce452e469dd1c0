/*
 * Builds a map from code to rule out of the JSON "items" array, keyed by each rule's getState
 * value.
 */
package cn.jiguang.commons.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The remote config of codes: one SessionStats rule a code. */
public final class ConfigResult {
    final Map<Integer, SessionStats> items = new HashMap<>();

    static ConfigResult fromJson(JSONObject json) {
        ConfigResult result = new ConfigResult();
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    SessionStats stats = new SessionStats(item);
                    // Entries that are not objects are skipped, and when two items share a state
                    // the later one replaces the earlier.
                    result.items.put(stats.getState(), stats);
                }
            }
        }
        return result;
    }
}
