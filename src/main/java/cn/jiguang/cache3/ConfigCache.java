/*
 * The routing JSON is kept both in memory and in a SharedPreferences file under the key "config".
 * update and loadFrom read it back lazily, setRules replaces both copies, and findRules and
 * resolveCommon answer only from the memory copy. Every read or write of config and loaded holds
 * the shared instance's lock, so setRules' block on instance stays consistent with the
 * synchronized methods.
 */
package cn.jiguang.cache3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

// The server's report routing: per report tag the hosts to send to, and the area (cache folder) of a
// tag set. Kept as JSON {"rules": {tag: [host...]}, "areas": {tag: area}} that setRules stores.
class ConfigCache {
    private static final String PREFS = "cn.jiguang.route";
    private static final ConfigCache instance = new ConfigCache();
    private JSONObject config = new JSONObject();
    /**
     * Set once the stored text has been read or replaced, so loadFrom skips any later read.
     */
    private boolean loaded;

    static ConfigCache getInstance() {
        return instance;
    }

    synchronized ConfigCache loadFrom(Context context) {
        if (!loaded) update(context, true);
        return this;
    }

    /**
     * With force true it rereads the file even after an earlier load, while a null context leaves
     * memory untouched. Unparseable stored text becomes an empty object and still sets loaded, so
     * it is not retried unless forced.
     */
    synchronized ConfigCache update(Context context, boolean force) {
        if ((force || !loaded) && context != null) {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            try {
                config = new JSONObject(sp.getString("config", "{}"));
            } catch (Throwable e) {
                config = new JSONObject();
            }
            loaded = true;
        }
        return this;
    }

    /**
     * apply writes the file in the background, but memory takes the new object at once, so lookups
     * see the new rules before the write lands.
     */
    static void setRules(Context context, JSONObject json) {
        if (context == null || json == null) return;
        synchronized (instance) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("config", json.toString()).apply();
            instance.config = json;
            instance.loaded = true;
        }
    }

    /**
     * Unions the host lists of the given tags in iteration order without duplicates; for example,
     * rules {a:[h1,h2], b:[h2,h3]} with tags {a,b} give [h1,h2,h3]. Unknown tags are skipped, and
     * missing rules or null tags give an empty set.
     */
    synchronized Set<String> findRules(Set<String> tags) {
        Set<String> hosts = new LinkedHashSet<>();
        JSONObject rules = config.optJSONObject("rules");
        if (rules == null || tags == null) return hosts;
        for (String tag : tags) {
            JSONArray arr = rules.optJSONArray(tag);
            if (arr == null) continue;
            for (int i = 0; i < arr.length(); i++) hosts.add(arr.optString(i));
        }
        return hosts;
    }

    /**
     * The first tag, in the set's order, with a non-empty area wins; otherwise the result is "".
     */
    synchronized String resolveCommon(Set<String> tags) {
        JSONObject areas = config.optJSONObject("areas");
        if (areas != null && tags != null) {
            for (String tag : tags) {
                String area = areas.optString(tag, "");
                if (!area.isEmpty()) return area;
            }
        }
        return "";
    }
}
