/*
 * Collects selected report events into an in-memory map with duplicates removed, then later sends
 * them as JSON batches capped by byte size. report() checks a persisted flag and a persisted
 * option, then hands the event to cacheReport, which uses buildReportKey and normalizeKey to pick
 * a key and stores a small record in the static pendingReports map. flush() applies the same
 * checks and calls sendCachedReports, which copies the map, cuts it into batches with splitBatches
 * and passes one numbered packet per batch to SessionController.reportJsonCall. After a send loop
 * finishes, the enabled flag is set and persisted, and later report() and flush() calls then skip
 * both caching and sending. Calls on the main thread move the work onto TaskExecutor.
 */
package cn.jiguang.report;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.executor.TaskExecutor;
import cn.jiguang.filter.ActionFilter;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.HashUtils;
import cn.jiguang.util.BundleUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that holds the shared context and the enabled flag, and owns the static cache of
 * pending records. Get it through getInstance().
 */
public class ReportCache {
    /**
     * Pending records keyed by the hashCode of an event's concatenated inputs; each value is a
     * JSONObject holding the report key and the time it was first cached. It is static, so every
     * caller sees one map. cacheReport only adds entries, and sendCachedReports reads a copy
     * without removing anything.
     */
    private static ConcurrentHashMap<Integer, Object> pendingReports = new ConcurrentHashMap();
    /**
     * Tag passed to every Logger2 call in this class.
     */
    private static String LOG_TAG = "";
    /**
     * Last non-null application context found by resolveContext, reused when a later call passes
     * null.
     */
    private Context appContext;
    /**
     * Copy of the persisted boolOption02 setting. report() and flush() reload it from PrefsStore
     * before each use, and sendCachedReports sets it to true after a send loop completes. While it
     * is true, events are neither cached nor sent. It is volatile because the executor threads
     * write it while callers read it.
     */
    private volatile boolean enabled;

    /**
     * Runs once, the first time SingletonHolder is loaded.
     */
    private ReportCache() {
        // With no argument, resolveContext falls back to the cached or global application context.
        // If neither exists yet, enabled keeps its default of false until report() or flush()
        // reloads it.
        Context ctx = resolveContext(null);
        if (ctx != null) {
            this.enabled = PrefsStore.get(ctx, Setting.boolOption02()).booleanValue();
        }
    }

    /**
     * Resolves a usable context in this order: the application context of the argument, then the
     * cached appContext, then the global AppContext.getAppContext(). Example: called with null
     * after an earlier call cached context C, it returns C without consulting the global lookup.
     * Any non-null result replaces appContext, so the last context found is the one reused later.
     * It returns null only when all three sources are empty.
     */
    private Context resolveContext(Context context) {
        // Converts the caller's context to its application context, so an Activity passed in is
        // not the one kept in appContext.
        if (context != null) {
            context = AppContext.getAppContext(context);
        } else {
            context = null;
        }
        // The argument was null, or it had no application context, so try the previously cached
        // one.
        if (context == null) {
            context = this.appContext;
        }
        if (context == null) {
            context = AppContext.getAppContext();
        }
        // Remembers the result so that later calls with null, such as the constructor's and
        // flush()'s, can still find a context.
        if (context != null) {
            this.appContext = context;
        }
        return context;
    }

    /**
     * Returns the single shared instance. It is created lazily when this method first touches
     * SingletonHolder.
     */
    public static ReportCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initialises this class once, on first access, and does so
     * thread-safely, so INSTANCE needs no explicit locking.
     */
    private static final class SingletonHolder {
        /**
         * Built on first use. The constructor reads the enabled setting only if resolveContext can
         * find a context at that moment.
         */
        private static final ReportCache INSTANCE = new ReportCache();
    }

    // Returns the report name mapped to the given key, or an empty string when there is none.
    private String normalizeKey(String key) {
        // Tests the key against each candidate in order and returns the paired value of the first
        // match. Because the candidate is the receiver of equals, a null key matches nothing and
        // falls through to the final return.
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        if (XorStringCodec.xorTransform("").intern().equals(key)) {
            return XorStringCodec.xorTransform("").intern();
        }
        // Reached when no candidate matched the key, including when the key is null.
        return "";
    }

    /**
     * Groups the non-empty JSONObjects of source, in their original order, into arrays whose
     * serialized sizes add up to at most 102400 bytes. An object that alone exceeds the limit
     * still goes into a batch of its own. Returns null for null or empty input and on any
     * exception. Returns an empty list if every element is skipped.
     */
    public static ArrayList<JSONArray> splitBatches(JSONArray source) {
        // Returns null here, not an empty list, so callers must check for null as well as for
        // emptiness.
        if (source == null || source.length() == 0) {
            return null;
        }
        try {
            JSONArray cur = new JSONArray();
            ArrayList<JSONArray> result = new ArrayList();
            int size = 0;
            for (int i = 0; i < source.length(); i++) {
                JSONObject item = source.optJSONObject(i);
                // Skips elements that are missing, are not JSONObjects (optJSONObject yields
                // null), or have no fields. Skipped elements count toward no batch.
                if (!(item == null || item.length() == 0)) {
                    // Size is measured in bytes of the serialized object, in the encoding named by
                    // the codec string, not in characters. An unknown encoding name raises
                    // UnsupportedEncodingException, which is handled below.
                    int length = item.toString().getBytes(XorStringCodec.xorTransform("").intern()).length;
                    size += length;
                    // Example with items of 60000, 50000 and 30000 bytes: the running size reaches
                    // 60000, so the first item goes into cur. Adding the second gives 110000,
                    // which is over the limit, so [first] is stored, cur restarts as [second] and
                    // size becomes 50000. Adding the third gives 80000, so it joins cur. The
                    // result is [[first], [second, third]].
                    if (size > 102400) {
                        // If the first item already exceeds the limit, cur is still empty here, so
                        // no empty array is stored. The oversized item then starts cur and ends up
                        // in a batch alone.
                        if (cur.length() > 0) {
                            result.add(cur);
                        }
                        cur = new JSONArray();
                        cur.put(item);
                        // Resets the running size to the item that opened the new batch, so the
                        // next comparison covers only this batch.
                        size = length;
                    } else {
                        cur.put(item);
                    }
                }
            }
            // Stores the last open batch. It is empty only when no element passed the filter.
            if (cur.length() > 0) {
                result.add(cur);
            }
            return result;
        } catch (UnsupportedEncodingException ex) {
            Logger2.warn(LOG_TAG, XorStringCodec.xorTransform("").intern() + ex.getMessage());
            return null;
        } catch (Throwable th) {
            Logger2.warn(LOG_TAG, XorStringCodec.xorTransform("").intern() + th.getMessage());
            return null;
        }
    }

    /**
     * Adds one event to pendingReports if buildReportKey gives it a non-empty key. Failures,
     * including exceptions thrown while building the key, are logged at debug level and the event
     * is dropped, so report() never sees an exception from here.
     */
    private void cacheReport(String nameStr, int code, String str_data, Bundle bundle, Object[] args) {
        try {
            // The key decides whether this event is cached at all. An empty result means the event
            // is not tracked.
            String str_key = buildReportKey(nameStr, code, str_data, bundle, args);
            if (!TextUtils.isEmpty(str_key)) {
                // Arrays.toString gives a readable form of the arguments, for example "[a, 1]", or
                // "null" for a null array. It is used only in the duplicate check below.
                String base_data = Arrays.toString(args);
                JSONObject jsonObj = HashUtils.bundleToJson(bundle);
                JSONObject convertStr = new JSONObject();
                // The stored record holds only the key and a timestamp. The event's payload is
                // used for duplicate detection but is not kept.
                convertStr.put(XorStringCodec.xorTransform("").intern(), str_key);
                convertStr.put(XorStringCodec.xorTransform("").intern(), System.currentTimeMillis());
                // Duplicate check: concatenates name, code, data, bundle JSON and arguments, then
                // hashes the result. Example: name "x", code 3, data "y", bundle {"k":1} and no
                // arguments give the string x3y{"k":1}[]. An identical later event produces the
                // same hash.
                int hashCode = (nameStr + code + str_data + jsonObj + base_data).hashCode();
                // Keeps the first record for a given hash, so a repeated event leaves the original
                // timestamp in place instead of overwriting it.
                if (!pendingReports.containsKey(Integer.valueOf(hashCode))) {
                    pendingReports.put(Integer.valueOf(hashCode), convertStr);
                }
            }
        } catch (Throwable th) {
            Logger2.debug(LOG_TAG, th + "");
        }
    }

    // Picks the report key for an event; an empty key means the event is not cached.
    private String buildReportKey(String nameStr, int code, String str_data, Bundle bundle, Object... args) {
        // Copies the arguments into a list; only the code-14 rule below reads it. A null args
        // array makes Arrays.asList throw, which cacheReport catches, so such events are dropped.
        List<Object> arg_list = new ArrayList(Arrays.asList(args));
        // Bundle contents as a map, so the rules below can test for keys and compare values.
        HashMap<String, Object> map_bundle = HashUtils.bundleToMap(bundle);
        // Rules are checked top to bottom and the first match returns, so earlier rules take
        // priority over later ones with looser conditions. Each rule combines some of these tests:
        // nameStr equality, an exact code, str_data equality, and the presence or value of bundle
        // entries. The chosen candidate passes through normalizeKey before it is returned.
        if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
            return normalizeKey(XorStringCodec.xorTransform("").intern());
        }
        // For code 111, these rules differ only in the set of bundle keys they require. The
        // four-key rules come before the two-key rule, so an event with all keys present matches
        // one of the more specific rules first.
        if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 111 == code && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
            return normalizeKey(XorStringCodec.xorTransform("").intern());
        }
        if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 111 == code && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
            return normalizeKey(XorStringCodec.xorTransform("").intern());
        }
        if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 111 == code && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
            return normalizeKey(XorStringCodec.xorTransform("").intern());
        }
        if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 111 == code && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
            return normalizeKey(XorStringCodec.xorTransform("").intern());
        }
        if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
            return normalizeKey(XorStringCodec.xorTransform("").intern());
        }
        // Events that match this name, code and data skip every rule inside this block and fall
        // through to the final return at the end of the method.
        if (!(XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data))) {
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 9 == code) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 135 == code) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            // Unlike the earlier rules, this rule and the next four match on the code alone,
            // whatever the name, data or bundle.
            if (8 == code) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (73 == code) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (96 == code) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (109 == code) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (119 == code) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                return normalizeKey(XorStringCodec.xorTransform("").intern());
            }
            // A second gate of the same kind: a matching event bypasses the rules below and
            // reaches the method's final return.
            if (!(XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()))) {
                // The bundle value is unboxed as an Integer. If it holds another type, the
                // ClassCastException leaves this method, and cacheReport logs it and drops the
                // event.
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern()) && ((Integer) map_bundle.get(XorStringCodec.xorTransform("").intern())).intValue() == 0) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern()))) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                // For code 14 the key comes from the first argument rather than from the bundle.
                // That argument must be a JSONObject whose string field matches one of two values
                // and whose integer field equals 1028.
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 14 == code) {
                    String key;
                    try {
                        // A missing first argument, or one that is not a JSONObject, throws here.
                        // The catch below turns that into an empty candidate.
                        JSONObject json_obj = (JSONObject) arg_list.get(0);
                        // optString and optInt return defaults instead of throwing for missing
                        // fields, so an object without these fields simply reaches the else
                        // branch.
                        if (XorStringCodec.xorTransform("").intern().equals(json_obj.optString(XorStringCodec.xorTransform("").intern())) && 1028 == json_obj.optInt(XorStringCodec.xorTransform("").intern())) {
                            key = XorStringCodec.xorTransform("").intern();
                        } else if (XorStringCodec.xorTransform("").intern().equals(json_obj.optString(XorStringCodec.xorTransform("").intern())) && 1028 == json_obj.optInt(XorStringCodec.xorTransform("").intern())) {
                            key = XorStringCodec.xorTransform("").intern();
                        } else {
                            key = "";
                        }
                    } catch (Throwable th) {
                        key = "";
                    }
                    // Unlike the other rules, this one returns even when no sub-case matched, so
                    // later rules are never tried for this name and code.
                    return normalizeKey(key);
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 56 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 56 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 56 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 56 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 56 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 70 == code) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 71 == code) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                // The bundle value is unboxed with no prior containsKey check. A missing entry
                // throws a NullPointerException and a non-Integer value throws a
                // ClassCastException; either one reaches cacheReport's catch and the event is
                // dropped.
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && 5 == ((Integer) map_bundle.get(XorStringCodec.xorTransform("").intern())).intValue()) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                    return normalizeKey(XorStringCodec.xorTransform("").intern());
                }
                // Third gate: a matching event bypasses the remaining rules and reaches the
                // method's final return.
                if (!(XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data))) {
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    // Matches on code 74 and one bundle key only, whatever the event name.
                    if (74 == code && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && map_bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data)) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 75 == code) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 76 == code) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    if (XorStringCodec.xorTransform("").intern().equals(nameStr) && 3 == code && XorStringCodec.xorTransform("").intern().equals(str_data) && (XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())) && XorStringCodec.xorTransform("").intern().equals(map_bundle.get(XorStringCodec.xorTransform("").intern())))) {
                        return normalizeKey(XorStringCodec.xorTransform("").intern());
                    }
                    // Events that passed all three gates but matched no rule end here with an
                    // empty candidate.
                    return normalizeKey("");
                }
            }
        }
        // Shared result for events stopped by any of the three negated gates above: they all
        // receive this one key.
        return normalizeKey(XorStringCodec.xorTransform("").intern());
    }

    /**
     * Sends everything currently cached, in batches, then marks sending as done. It returns
     * quietly when no context is found, when the cache is empty, or when splitBatches yields
     * nothing. In those cases enabled stays as it was, so a later flush() can try again.
     */
    private void sendCachedReports(Context context) {
        try {
            // Prefers the given context but falls back to the cached or global one.
            Context ctx = resolveContext(context);
            if (ctx == null) {
                Logger2.debug(LOG_TAG, XorStringCodec.xorTransform("").intern());
                return;
            }
            // Works on a copy of the map, so records added concurrently by cacheReport do not
            // change the set being sent. Those records are not part of this send.
            ConcurrentHashMap<Integer, Object> pending = new ConcurrentHashMap(pendingReports);
            if (!pending.isEmpty()) {
                JSONArray content = new JSONArray();
                // Record order follows the map's iteration order, not insertion time.
                for (Object object : pending.values()) {
                    content.put(object);
                }
                // Batches keep each request at or below 102400 bytes of record data; see
                // splitBatches.
                ArrayList<JSONArray> batches = splitBatches(content);
                if (batches != null && !batches.isEmpty()) {
                    int batchTotal = batches.size();
                    int i = 0;
                    // Example: three batches produce three packets numbered 1, 2 and 3, each
                    // carrying total 3, sent in that order.
                    while (i < batchTotal) {
                        JSONObject packet = new JSONObject();
                        JSONArray body = batches.get(i);
                        JSONObject data = new JSONObject();
                        new JSONObject().put(XorStringCodec.xorTransform("").intern(), body);
                        // Each batch is wrapped in an object with two fixed string fields, the
                        // batch itself and a one-element array holding the send time.
                        data.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                        data.put(XorStringCodec.xorTransform("").intern(), body);
                        JSONArray timArray = new JSONArray();
                        timArray.put(System.currentTimeMillis());
                        data.put(XorStringCodec.xorTransform("").intern(), timArray);
                        data.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                        JSONArray metaArray = new JSONArray();
                        metaArray.put(data);
                        // Index is one-based, so the last packet's index equals the total.
                        packet.put(XorStringCodec.xorTransform("").intern(), i + 1);
                        packet.put(XorStringCodec.xorTransform("").intern(), batchTotal);
                        packet.put(XorStringCodec.xorTransform("").intern(), metaArray);
                        Logger2.debug(LOG_TAG, XorStringCodec.xorTransform("").intern() + packet);
                        // Hands the packet to SessionController for delivery. If any call here
                        // throws, the loop stops, the catch below logs it, and enabled is not set.
                        SessionController.reportJsonCall(ctx, packet, XorStringCodec.xorTransform("").intern());
                        i++;
                    }
                    // Set only after every batch has been handed off. It is persisted as well, so
                    // the flag also holds after a restart and later report() and flush() calls
                    // stop caching and sending.
                    this.enabled = true;
                    PrefsStore.put(ctx, new Setting[]{Setting.boolOption02().setValue(Boolean.valueOf(true))});
                    Logger2.debug(LOG_TAG, XorStringCodec.xorTransform("").intern() + this.enabled);
                }
            }
        } catch (Throwable th) {
            Logger2.debug(LOG_TAG, XorStringCodec.xorTransform("").intern() + th);
        }
    }

    /**
     * Entry point for events. It drops code 18 at once, then caches the event only in the main
     * process, only while enabled is false and only while the boolOption03 setting is true. On the
     * main thread the caching runs on TaskExecutor instead of inline. Errors are logged and never
     * thrown to the caller.
     */
    public void report(Context context, final String nameStr, final int code, final String str_data, Bundle bundle, final Object[] args) {
        // Prefixes for the two debug lines that log the settings read below.
        String TAG1 = XorStringCodec.xorTransform("").intern();
        String TAG2 = XorStringCodec.xorTransform("").intern();
        // Code 18 is ignored before any context or settings lookup.
        if (18 == code) {
            return;
        }
        // Proceeds for any event whose name differs from this one. For that name, only codes 70
        // and 71 get through.
        if (!XorStringCodec.xorTransform("").intern().equals(nameStr) || 70 == code || 71 == code) {
            try {
                Context ctx = resolveContext(context);
                if (ctx == null) {
                    Logger2.debug(LOG_TAG, XorStringCodec.xorTransform("").intern());
                    return;
                }
                // Events from other processes are ignored, so only the main process fills the
                // cache.
                if (AppUtils.isMainProcess(ctx)) {
                    // Reloads the persisted flag on every call, so a send completed elsewhere is
                    // noticed before caching.
                    this.enabled = PrefsStore.get(ctx, Setting.boolOption02()).booleanValue();
                    Boolean cacheEnabled = PrefsStore.get(ctx, Setting.boolOption03());
                    Logger2.debug(LOG_TAG, TAG2 + this.enabled);
                    Logger2.debug(LOG_TAG, TAG1 + cacheEnabled);
                    // Caches only while nothing has been sent yet and the option allows it. A null
                    // option value would throw here and be logged by the catch below.
                    if (!this.enabled && cacheEnabled.booleanValue()) {
                        // Off the main thread the work runs inline on the caller's thread.
                        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                            cacheReport(nameStr, code, str_data, bundle, args);
                        } else {
                            // Copies the bundle before the task runs later, so changes the caller
                            // makes to its bundle after this call do not affect the cached event.
                            final Bundle copyBundle = BundleUtils.copyBundle(bundle);
                            // The third argument is true unless the code is listed in
                            // ActionFilter.blockedCodes.
                            TaskExecutor.execute(XorStringCodec.xorTransform("").intern(), new Runnable() {
                                @Override
                                public void run() {
                                    ReportCache.this.cacheReport(nameStr, code, str_data, copyBundle, args);
                                }
                            }, !ActionFilter.blockedCodes.contains(Integer.valueOf(code)));
                        }
                    }
                }
            } catch (Throwable th) {
                // Any failure in the checks or the scheduling is logged here, and the event is
                // lost.
                Logger2.debug(LOG_TAG, XorStringCodec.xorTransform("").intern() + th);
            }
        }
    }

    /**
     * Sends the cached records if nothing has been sent yet and the boolOption03 setting is true.
     * Unlike report(), it has no main-process check. It needs a context that an earlier call made
     * available, because it passes null to resolveContext. Exceptions are discarded without
     * logging.
     */
    public void flush() {
        String TAG1 = XorStringCodec.xorTransform("").intern();
        String TAG2 = XorStringCodec.xorTransform("").intern();
        try {
            // Final so that the executor task below can capture it.
            final Context ctx = resolveContext(null);
            if (ctx == null) {
                Logger2.debug(LOG_TAG, XorStringCodec.xorTransform("").intern());
                return;
            }
            // Re-reads both settings so that a send already completed (enabled true) or a disabled
            // option stops a second send.
            this.enabled = PrefsStore.get(ctx, Setting.boolOption02()).booleanValue();
            Boolean cacheEnabled = PrefsStore.get(ctx, Setting.boolOption03());
            Logger2.debug(LOG_TAG, TAG2 + this.enabled);
            Logger2.debug(LOG_TAG, TAG1 + cacheEnabled);
            // The same condition as in report(), so records are sent only under the settings that
            // let them be cached.
            if (!this.enabled && cacheEnabled.booleanValue()) {
                // Off the main thread the send runs inline; on the main thread it is queued so the
                // network work stays off that thread.
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    sendCachedReports(ctx);
                } else {
                    // Queued with false as the third argument, unlike report(), where the value
                    // depends on the event code.
                    TaskExecutor.execute(XorStringCodec.xorTransform("").intern(), new Runnable() {
                        @Override
                        public void run() {
                            ReportCache.this.sendCachedReports(ctx);
                        }
                    }, false);
                }
            }
        } catch (Throwable th) {
        }
    }
}
