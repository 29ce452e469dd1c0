/*
 * Keeps a lazily opened private SharedPreferences store in a static field and offers static
 * setters and getters over it, most of which build their key by joining the caller's key with a
 * fixed string from XorStringCodec. isExpired compares a stored timestamp, written by
 * saveTimestamp, saveLong or recordTimestamp, against an interval read from the store, falling
 * back to an in-memory table of defaults. A "current key" entry names another preference that
 * holds a counter; saveCurrentKey drops the old counter when that name changes, and
 * incrementCounter increases it. Every accessor goes through getPrefs, so the first Context passed
 * opens the store.
 */
package cn.jiguang.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.util.HashUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrefCache {
    /**
     * Null until the first getPrefs call; after that, the Context argument of later calls is not
     * used to reach the store.
     */
    private static SharedPreferences prefs;
    /**
     * Default intervals in milliseconds; filled only from initPrefs, so it is null until the store
     * has been opened.
     */
    private static HashMap<String, Long> intervals;
    private static List<Integer> pendingIds = new ArrayList<>();

    /**
     * Plain concatenation with no separator, so ("ab", "c") and ("a", "bc") give the same key.
     */
    private static String joinKey(String prefix, String value) {
        return prefix + value;
    }

    /**
     * Registers one default of 3600000 ms, one hour, under a key joined from two fixed strings;
     * getIntervalFor looks defaults up through getDefaultInterval.
     */
    private static void initIntervals() {
        intervals = new HashMap<>();

        intervals.put(
                                joinKey(
                                        XorStringCodec._se_v1("").intern(),
                                        XorStringCodec._se_v1("").intern()), 3600000L);



    }

    public static void  clearAll(Context context){

        // Removes every stored entry, including the current-key pointer; the in-memory interval
        // defaults stay as they are.
        getPrefs(context).edit().clear().apply();
    }


    public static void  saveInt(Context context, String key, int value ){

        // The caller's key comes first and a fixed suffix second.
        String joinKey = joinKey(key, XorStringCodec._se_v1("").intern());

        getPrefs(context).edit().putInt(joinKey, value).apply();
    }

    public static void  saveLong(Context context, String key, long value ){
        String joinKey = joinKey(key, XorStringCodec._se_v1("").intern());



        String s = XorStringCodec._se_v1("").intern()+key+XorStringCodec._se_v1("").intern() + value;
        Logger2.info(XorStringCodec._se_v1("").intern(), s);




        getPrefs(context).edit().putLong(joinKey, value).apply();
    }


    public static void  saveString(Context context, String key, String value ){

        // Here the fixed string is the prefix and the caller's key the suffix, the reverse of
        // saveInt and saveLong.
        String joinKey = joinKey(XorStringCodec._se_v1("").intern(), key);
        getPrefs(context).edit().putString(joinKey, value).apply();
    }

    public static void saveSwitch(Context context, boolean value){
        String joinKey = joinKey(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        getPrefs(context).edit().putBoolean(joinKey, value).apply();

    }


    /**
     * Expired means strictly more than the interval has passed. With timestamp 1000 and interval
     * 3600000, a time of 3601001 gives 3600001 > 3600000, so true; at exactly 3601000 it is false.
     * A key never stamped reads 0, so it counts as expired unless the interval exceeds the current
     * epoch time.
     */
    public static boolean isExpired(Context context, String key) {
        long currentTimeMillis = System.currentTimeMillis();
        long timestamp = getTimestamp(context, key);
        long longFor = getIntervalFor(context, key);
        boolean expired =currentTimeMillis - timestamp > longFor;

        String s = XorStringCodec._se_v1("").intern() + key +
                XorStringCodec._se_v1("").intern() + expired +
                XorStringCodec._se_v1("").intern() + currentTimeMillis +
                XorStringCodec._se_v1("").intern() +timestamp +
                XorStringCodec._se_v1("").intern() + longFor;


        Logger2.info(XorStringCodec._se_v1("").intern(), s);



        return expired;
    }


    // Returns 0 when no default interval is registered for the key.
    private static long getDefaultInterval(String key, String key2) {
        // A missing key makes get return null, and unboxing that to long throws the
        // NullPointerException caught below; the same happens while intervals is still null.
        try {
            return intervals.get(joinKey(key, key2));
        } catch (NullPointerException e) {
        }
        return 0;
    }


    public static void   incrementCounter(Context context){
        // Reads the counter named by the current-key entry, starting from 0 when absent, so the
        // first call stores 1.
        String currentKey = getCurrentKey(context);
        int intFor2 = getPrefs(context).getInt(currentKey, 0);
        getPrefs(context).edit().putInt(currentKey, intFor2 + 1).apply();
    }

    public static void saveTimestamp(Context context, String key){
        // Goes through saveLong, so the new time is also logged.
        saveLong(context, key, System.currentTimeMillis());

    }

    public static void saveKeyedInt(Context context, String key , int value){
        // A fixed prefix, then a second fixed string followed by the caller's key; getIntFor
        // builds its key with the same expression shape.
        String joinKey = joinKey(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + key);

        getPrefs(context).edit().putInt(joinKey, value).apply();

    }

    public static void saveNonNegativeLong(Context context, String key , long value){
        // Negative values are dropped with no log and no write; zero is stored.
        if (value < 0) {
            return;
        }
        String joinKey = joinKey(key, XorStringCodec._se_v1("").intern());


        String s = XorStringCodec._se_v1("").intern()+key+XorStringCodec._se_v1("").intern() + value;
        Logger2.info(XorStringCodec._se_v1("").intern(), s);

        getPrefs(context).edit().putLong(joinKey, value).apply();
    }

    public static void saveEnabled(Context context, boolean value){

        String s = XorStringCodec._se_v1("").intern() + value;
        Logger2.info(XorStringCodec._se_v1("").intern(), s);

        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), value).apply();
    }

    public static int getInt2(Context context, String key){
        String joinKey = joinKey(key, XorStringCodec._se_v1("").intern());
        // 0 when nothing is stored.
        return getPrefs(context).getInt(joinKey, 0);
    }

    public static boolean isSwitchOn(Context context){
        String joinKey = joinKey(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        // Defaults to true, so the switch counts as on until saveSwitch stores false.
        return getPrefs(context).getBoolean(joinKey, true);

    }

    public static long getLong2(Context context, String key) {
        String joinKey = joinKey(key, XorStringCodec._se_v1("").intern());

        return getPrefs(context).getLong(joinKey, 0L);
    }

    public static String getStoredText(Context context) {
        // Gives an empty string rather than null when nothing is stored.
        return getPrefs(context).getString(XorStringCodec._se_v1("").intern(), "");
    }

    public static String getStoredToken(Context context) {
        return getPrefs(context).getString(XorStringCodec._se_v1("").intern(), "");
    }


    public static void  recordTimestamp(Context context, String key){
        // Unlike saveTimestamp, this writes directly instead of through saveLong, with its own
        // fixed key suffix.
        String s = XorStringCodec._se_v1("").intern() + key + XorStringCodec._se_v1("").intern();
        Logger2.info(XorStringCodec._se_v1("").intern(), s);


        long currentTimeMillis = System.currentTimeMillis();
        String joinKey = joinKey(key, XorStringCodec._se_v1("").intern());
        getPrefs(context).edit().putLong(joinKey, currentTimeMillis).apply();

    }

    public static long getTimestamp(Context context, String key){
        String joinKey = joinKey(key, XorStringCodec._se_v1("").intern());
        // 0 when never stored, which makes isExpired measure from the epoch.
        return getPrefs(context).getLong(joinKey, 0L);
    }

    public static boolean isFlagSet(Context context){
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), false);


    }


    public static long getIntervalFor(Context context, String key) {
        String joinKey = joinKey(key, XorStringCodec._se_v1("").intern());
        // A stored interval wins over the default; with neither, the fallback is 0, and isExpired
        // then reports true once any time at all has passed since the timestamp.
        long timeInMills = PrefCache.getDefaultInterval(key, XorStringCodec._se_v1("").intern());
        return getPrefs(context).getLong(joinKey, timeInMills);
    }





    private static void initPrefs(Context context){
        // initIntervals runs right after opening, so the default table exists once any accessor
        // has run.
        prefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
        initIntervals();
    }


    private static SharedPreferences getPrefs(Context context){
        if (prefs == null) {
            initPrefs(context);
        }

        return prefs;
    }

    public static void saveCurrentKey(Context context, String key){
        // Keys that HashUtils.isBlank rejects are ignored, leaving the old pointer and its counter
        // untouched.
        if ( HashUtils.isBlank(key)) {
            return;
        }
        String currentKey = getCurrentKey(context);
        // When the name changes, the counter under the old name is deleted before the pointer
        // moves; saving the same name again keeps its counter.
        if (currentKey != null && !currentKey.equals(key)) {
            getPrefs(context).edit().remove(currentKey).apply();

        }
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), key).apply();
    }

    public static int getCountLimit(Context context, String key){
        if (HashUtils.isBlank(key)) {
            // A blank key gives no limit; otherwise the int is read under the raw key without
            // joinKey, 0 when absent.
            return Integer.MAX_VALUE;

        }else {
            return getPrefs(context).getInt(key, 0);

        }

    }

    private static String getCurrentKey(Context context) {
        // Null rather than an empty string when no current key has been saved; saveCurrentKey uses
        // that null to skip the removal.
        return getPrefs(context).getString(XorStringCodec._se_v1("").intern(), null);
    }

    public static void setStoredText(Context context, String text) {
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), text).apply();
    }

    public static String getStringFor(Context context, String key) {
        String joinKey = joinKey(XorStringCodec._se_v1("").intern(), key);
        // Missing entries return a fixed string here, not an empty one.
        return getPrefs(context).getString(joinKey, XorStringCodec._se_v1("").intern());
    }

    public static int getIntFor(Context context, String key) {
        String joinKey = joinKey(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + key);
        return getPrefs(context).getInt(joinKey, 0);
    }

    public static void  setStoredToken(Context context , String token) {
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), token).apply();
    }




}
