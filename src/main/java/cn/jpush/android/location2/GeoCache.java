/*
 * Keeps geofence location messages in two in-memory maps keyed by message text: a main cache
 * bounded by a persisted capacity, and a limited cache of type-2 messages bounded by maxCount.
 * Each map is mirrored to its own JSON file. init must run first: it reads the stored capacity,
 * loads both files or converts a serialized map left by older stored version codes, moves type-2
 * entries into the limited cache, drops expired entries and trims the main cache. After that, add,
 * update, remove and replaceLimited change a map, rewrite its file and report to the single
 * Listener, including whether both caches are now empty.
 */
package cn.jpush.android.location2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.build.BuildInfo;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.location.LocationPushMessage;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.FileUtils;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.cache.Sp;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoCache {

    /**
     * Upper bound on the limited cache: add refuses a new type-2 message once the cache holds this
     * many, and replaceLimited reads at most this many array entries. It is public, static and
     * non-final, so a change applies to every later call.
     */
    public static int maxCount = 200;

    /**
     * Bound on the main cache only; init and setCapacity overwrite it from PrefsCache, where an
     * unset value reads as 10, and add trims the main cache to one below it before inserting.
     */
    protected int capacity = 100;
    protected Context context;
    private Listener listener;

    /**
     * Both maps keep insertion order, so trimming removes the earliest-inserted keys first, and
     * re-putting an existing key keeps its place; volatile makes a whole-map swap, as in
     * replaceLimited, visible to other threads.
     */
    private volatile LinkedHashMap<String, LocationPushMessage> mainCache;
    private volatile LinkedHashMap<String, LocationPushMessage> limitedCache;

    private GeoCache() { }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization guarantees that happens once.
     */
    private static final class InstanceHolder {
        private static final GeoCache instance = new GeoCache();
    }

    public static GeoCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Other methods dereference mainCache and limitedCache, which loadAll creates, so this must
     * run before any of them; a null context returns early and leaves both maps unset.
     */
    public synchronized void init(Context context) {
        if (context == null) return;
        this.context = context.getApplicationContext();

        int cap = PrefsCache.getIntWithDefault(context, 10);
        this.capacity = cap;
        loadAll(context);
        // Trimming right after loading makes a capacity lowered since the last run take effect at
        // once, dropping the oldest main-cache entries.
        trimToCapacity(cap);
    }

    private void loadAll(Context context) {
        String tag = XorStringCodec._se_v1("").intern();
        String oldCacheLog = XorStringCodec._se_v1("").intern();

        boolean mainChanged = false;
        // Any failure in this block is only logged; the caches then fall back to empty maps below.
        try {
            File iafileFile = FileUtils.getFileInDir(context, XorStringCodec._se_v1("").intern());
            if (iafileFile != null && iafileFile.exists()) {
                limitedCache = loadFromFile(context, 2);
            }
            File geofileFile = FileUtils.getFileInDir(context, XorStringCodec._se_v1("").intern());
            boolean newCacheExist = geofileFile != null && geofileFile.exists();
            boolean geoChangeFlag = false;
            // The stored version code matters only when the main file is missing: 318 to 330 means
            // a map of PushMessage to convert entry by entry, 331 to 349 means a map of the target
            // type read as is, and any other value leaves mainCache null.
            if (!newCacheExist) {
                // migrate caches that older SDK versions stored as serialized maps
                int verCodeFormatData = Sp.get(context, Key.PushVerCode()).intValue();
                if (verCodeFormatData >= 318 && verCodeFormatData <= 330) {
                    LinkedHashMap<String, PushMessage> oldMap = (LinkedHashMap<String, PushMessage>) FileUtils.readObject(
                            FileUtils.getFileInDir(context, XorStringCodec._se_v1("").intern()));
                    if (oldMap != null && !oldMap.isEmpty()) {
                        LinkedHashMap<String, LocationPushMessage> smap = new LinkedHashMap<>();
                        Logger.d(tag, oldCacheLog + oldMap);
                        Set<Map.Entry<String, PushMessage>> entrySet = oldMap.entrySet();
                        for (Map.Entry<String, PushMessage> entry : entrySet) {
                            String text = entry.getKey();
                            PushMessage oldMessage = entry.getValue();
                            LocationPushMessage newMessage = fromPayload(oldMessage);
                            smap.put(text, newMessage);
                        }
                        geoChangeFlag = true;
                        if (smap.isEmpty()) {
                            geoChangeFlag = false;
                        } else
                            mainCache = smap;
                    }
                } else if (verCodeFormatData > 330 && verCodeFormatData < 350) {
                    mainCache = (LinkedHashMap) FileUtils.readObject(
                            FileUtils.getFileInDir(context, XorStringCodec._se_v1("").intern()));
                    if (mainCache != null && !mainCache.isEmpty()) {
                        geoChangeFlag = true;
                    }
                }
            } else {
                // A plain file load is not marked as changed, so the main file is rewritten below
                // only if expiry removes something.
                mainCache = loadFromFile(context, 1);
            }
            mainChanged = geoChangeFlag;
            // Recorded only after the loading steps above succeed, so the version-range checks see
            // this build's code on the next start.
            Sp.set(context, Key.PushVerCode().set(BuildInfo.versionCode));
        } catch (Throwable t1) {
            Logger.dd(tag, XorStringCodec._se_v1("").intern() + t1);
        }
        if (limitedCache == null) {
            limitedCache = new LinkedHashMap<>();
        }
        boolean limitedChanged = false;
        // A map left null by a missing or unreadable source becomes empty here, so later methods
        // can use both maps without null checks.
        if (mainCache == null) {
            mainCache = new LinkedHashMap<>();
        } else {
            // limited messages (type 2) belong to the limited cache
            for (Iterator<Map.Entry<String, LocationPushMessage>> it = mainCache.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, LocationPushMessage> entry = it.next();
                LocationPushMessage message = entry.getValue();
                if (message == null || message.msgType != 2) continue;
                Logger.dd(tag, XorStringCodec._se_v1("").intern() + message.text
                        + XorStringCodec._se_v1("").intern());
                // A limited entry with the same text is overwritten by the moved one.
                limitedCache.put(message.text, message);
                it.remove();
                limitedChanged = true;
            }
        }
        // Expiry runs on both maps before any save, so each file is written at most once: the main
        // file after a migration or expiry, the limited file after a move or expiry.
        boolean limitedExpired = removeExpired(2);
        boolean unLimitedExpired = removeExpired(1);
        if (mainChanged || unLimitedExpired) {
            saveToFile(1);
        }
        if (limitedChanged || limitedExpired)
            saveToFile(2);
        Logger.dd(tag, XorStringCodec._se_v1("").intern() + mainCache.size()
                + XorStringCodec._se_v1("").intern() + limitedCache.size());

    }

    /**
     * Timestamps are in seconds: an entry whose timestamp times 1000 is at or before the current
     * millisecond time is dropped, so a timestamp of 0 always expires. Null values are skipped,
     * and any type other than 2 selects the main cache. Returns whether anything was removed,
     * without saving or notifying.
     */
    private boolean removeExpired(int type) {
        LinkedHashMap<String, LocationPushMessage> cache;
        if (type == 2) {
            cache = limitedCache;
        } else {
            cache = mainCache;
        }
        boolean removed = false;
        if (cache != null && !cache.isEmpty()) {
            for (Iterator<Map.Entry<String, LocationPushMessage>> it = cache.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, LocationPushMessage> entry = it.next();
                LocationPushMessage message = entry.getValue();
                if (message == null)
                    continue;
                if (message.timestamp * 1000L <= System.currentTimeMillis()) {
                    String text = XorStringCodec._se_v1("").intern() + message.text
                            + XorStringCodec._se_v1("").intern();
                    Logger.dd(XorStringCodec._se_v1("").intern(), text);
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Only the cache matching the message's own msgType is searched, by its text. On a hit the
     * file is rewritten and onEmptyChanged fires before onRemoved; a miss only logs.
     */
    public void remove(LocationPushMessage message) {
        if (message == null || TextUtils.isEmpty(message.text)) {
            return;
        }
        int type = message.msgType;
        String text = message.text;
        LinkedHashMap<String, LocationPushMessage> map = cacheFor(type);
        String sizeLog = XorStringCodec._se_v1("").intern() + map.size()
                + XorStringCodec._se_v1("").intern() + type;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.dd(tag, sizeLog);
        LocationPushMessage removed = map.remove(text);
        if (removed != null) {
            saveAndNotify(type);
            if (listener != null) {
                listener.onRemoved(message);
            }
        } else {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + message.text
                    + XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * Checks both caches by text and passes each hit to remove(), which saves and notifies per
     * call, so a text held in both caches produces two saves and two onRemoved calls.
     */
    public void removeById(String text) {
        String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, XorStringCodec._se_v1("").intern() + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        LocationPushMessage mainMsg = mainCache.get(text);
        LocationPushMessage limitMsg = limitedCache.get(text);
        if (mainMsg != null) {
            remove(mainMsg);
        }
        if (limitMsg != null) {
            remove(limitMsg);
        }
        if (mainMsg != null || limitMsg != null) return;
        Logger.d(tag, XorStringCodec._se_v1("").intern() + text
                + XorStringCodec._se_v1("").intern());
    }

    /**
     * All or nothing: entries are parsed into a fresh map, and any parse failure returns with the
     * old limited cache untouched. With 250 entries and maxCount 200, only the first 200 are read;
     * duplicate texts keep the last one, so the map can end up smaller. On success the new map is
     * saved and onUpdated(null, null) signals a bulk change.
     */
    public void replaceLimited(JSONArray iaFileData) {
        if (null == iaFileData) {
            return;
        }
        LinkedHashMap<String, LocationPushMessage> newCache = new LinkedHashMap<>();
        LocationPushMessage message;
        try {
            for (int i = 0; i < (maxCount > iaFileData.length() ? iaFileData.length() : maxCount); i++) {
                JSONObject json = iaFileData.getJSONObject(i);
                message = LocationPushMessage.parse(json);
                newCache.put(message.text, message);
            }
        } catch (Throwable t) {
            Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
            return;
        }

        limitedCache = newCache;
        saveAndNotify(2);
        if (listener != null) {
            listener.onUpdated(null, null);
        }
    }

    /**
     * Returns a fresh map with the limited entries first; a key in both maps keeps its
     * limited-cache position but takes the main-cache value. Changing the returned map leaves the
     * caches alone, but the message objects are shared.
     */
    public LinkedHashMap<String, LocationPushMessage> getAll() {
        LinkedHashMap<String, LocationPushMessage> all = new LinkedHashMap<>();
        all.putAll(limitedCache);
        all.putAll(mainCache);
        return all;
    }

    /**
     * Persists the value before trimming so that init restores it on the next start; the trim
     * applies to the main cache only.
     */
    public void setCapacity(int capacity) {
        PrefsCache.saveIntField(context, capacity);
        this.capacity = capacity;
        trimToCapacity(capacity);
    }

    /**
     * Only one listener is held: a new call replaces the old one, and null turns the callbacks
     * off.
     */
    public void setListener(Listener cb) {
        this.listener = cb;
    }

    /**
     * Invalid input and the two refusal checks below return without saving or notifying; every
     * other path ends in saveAndNotify for the message's cache.
     */
    public void add(LocationPushMessage message) {
        if (!isValid(message)) {
            return;
        }
        int type = message.msgType;
        LinkedHashMap<String, LocationPushMessage> map = cacheFor(type);
        String sizeLog = XorStringCodec._se_v1("").intern() + map.size()
                + XorStringCodec._se_v1("").intern() + type;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.dd(tag, sizeLog);
        LocationPushMessage alreadyIn = map.get(message.text);
        if (null == alreadyIn) {
            // The maxCount limit applies only to new type-2 entries; the main cache is bounded by
            // trimming instead.
            if (type == 2 && map.size() >= maxCount) {
                Logger.dd(tag, XorStringCodec._se_v1("").intern() + maxCount
                        + XorStringCodec._se_v1("").intern() + message.text);
                return;
            }
            if (message.timestamp * 1000L <= System.currentTimeMillis()) {
                Logger.dd(tag, XorStringCodec._se_v1("").intern() + message.text
                        + XorStringCodec._se_v1("").intern());
                return;
            }
            // Trims the main cache even when the message goes into the limited cache; with
            // capacity 10 and 10 main entries, the oldest one is dropped to leave room.
            trimToCapacity(capacity - 1);
            map.put(message.text, message);
            if (listener != null) {
                listener.onAdded(message);
            }
        } else {
            // An already cached text whose new copy has expired removes the cached entry instead
            // of storing the new one.
            if (message.timestamp * 1000L <= System.currentTimeMillis()) {

                remove(alreadyIn);
                map.remove(message.text);
            } else {
                // copyFrom runs on the incoming message, with the cached one as argument, before
                // it takes the cached entry's slot; the key keeps its original insertion position.
                message.copyFrom(alreadyIn);
                map.put(message.text, message);
                if (listener != null) {
                    listener.onUpdated(alreadyIn, message);
                }
            }
        }
        saveAndNotify(type);
    }

    /**
     * A type field in content selects one cache, falling back to 1 when it cannot be read as an
     * int. Without a type field, the update is applied first to the main cache and then to the
     * limited cache. Empty text or empty content is ignored.
     */
    public void update(String text, JSONObject content, boolean exe) {
        if (TextUtils.isEmpty(text) || null == content || content.length() == 0) {
            return;
        }
        String typeKey = XorStringCodec._se_v1("").intern();
        int type;
        if (content.has(typeKey)) {
            type = content.optInt(typeKey, 1);
        } else {
            // without a type the update applies to both caches
            updateOne(text, content, 1, exe);
            type = 2;
        }
        updateOne(text, content, type, exe);
    }

    /**
     * Changes the cached message in place through updateFrom; a missing entry only logs a warning
     * and saves nothing. If the update leaves the timestamp expired, the entry is removed;
     * otherwise onUpdated gets the same object twice, and only when exe is true. The file is
     * rewritten in both cases.
     */
    private void updateOne(String text, JSONObject content, int type, boolean exe) {
        LinkedHashMap<String, LocationPushMessage> map = cacheFor(type);
        String sizeLog = XorStringCodec._se_v1("").intern() + map.size()
                + XorStringCodec._se_v1("").intern() + type;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.dd(tag, sizeLog);
        LocationPushMessage alreadyIn = map.get(text);
        if (null == alreadyIn) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        alreadyIn.updateFrom(content);
        if (alreadyIn.timestamp * 1000L <= System.currentTimeMillis()) {

            remove(alreadyIn);
            map.remove(text);
        } else if (exe && listener != null) {
            listener.onUpdated(alreadyIn, alreadyIn);
        }
        saveAndNotify(type);
    }

    /**
     * Most changing paths end here; onEmptyChanged reports whether both caches are empty, not just
     * the one that was saved.
     */
    private void saveAndNotify(int type) {
        saveToFile(type);
        if (listener != null) {
            listener.onEmptyChanged(mainCache.isEmpty() && limitedCache.isEmpty());
        }
    }

    /**
     * Type 2 means the limited cache; every other value, including 0, maps to the main cache.
     */
    private LinkedHashMap<String, LocationPushMessage> cacheFor(int type) {
        return type == 2 ? limitedCache : mainCache;
    }

    /**
     * Drops the earliest-inserted main-cache entries until at most n remain; for example, 12
     * entries and n of 9 remove the first 3 keys. Each drop goes through remove(), which rewrites
     * a file and notifies, and an n below zero empties the cache.
     */
    private void trimToCapacity(int n) {
        int size = mainCache.size();
        if (size <= n) return;
        String text = XorStringCodec._se_v1("").intern() + size + XorStringCodec._se_v1("").intern() + n
                + XorStringCodec._se_v1("").intern();
        Logger.dd(XorStringCodec._se_v1("").intern(), text);
        // iterate over a snapshot of the keys, remove() changes mainCache itself
        Iterator<String> keys = new ArrayList<>(mainCache.keySet()).iterator();
        while (keys.hasNext() && size > n) {
            String key = keys.next();
            LocationPushMessage gf = mainCache.get(key);
            if (gf != null) {
                remove(gf);
            }
            // Removing by key here takes the entry out even when remove() did not, such as for a
            // null value, and keeps size in step with the map.
            mainCache.remove(key);
            size--;
        }
    }

    public int size() {
        return mainCache.size() + limitedCache.size();
    }

    /**
     * The bounds are inclusive, so a latitude of exactly 90 or a longitude of -180 passes; an
     * interval of -1 is refused, and expiry is checked separately in add.
     */
    private boolean isValid(LocationPushMessage message) {
        if (message == null
                || TextUtils.isEmpty(message.text)
                || message.interval == -1
                || message.latitude < -90
                || message.latitude > 90
                || message.longitude < -180
                || message.longitude > 180) {
            Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        return true;
    }

    /**
     * Type 0 writes both files, 2 writes the limited file, and any other value writes the main
     * file. The whole map is written as one JSON object keyed by map key, replacing the file's
     * content, and failures are only logged.
     */
    private void saveToFile(int type) {
        if (type == 0) {
            saveToFile(2);
            saveToFile(1);
            return;
        }
        String tag = XorStringCodec._se_v1("").intern();
        LinkedHashMap<String, LocationPushMessage> map;
        String fileName;
        if (type == 2) {
            map = limitedCache;
            Logger.dd(tag, XorStringCodec._se_v1("").intern());
            fileName = XorStringCodec._se_v1("").intern();
        } else {
            map = mainCache;
            Logger.dd(tag, XorStringCodec._se_v1("").intern());
            fileName = XorStringCodec._se_v1("").intern();
        }
        if (map == null) return;
        try {
            File file = FileUtils.getFileInDir(this.context, fileName);
            JSONObject json = new JSONObject();
            Set<Map.Entry<String, LocationPushMessage>> entryes = map.entrySet();
            for (Map.Entry<String, LocationPushMessage> entry : entryes) {
                json.put(entry.getKey(), entry.getValue().toJson());
            }
            FileUtils.writeString(file.getAbsolutePath(), json.toString());
        } catch (Throwable t) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
        }
    }

    /**
     * Used only by the migration: copies eight fields from the older PushMessage into a new
     * LocationPushMessage, and every other field stays as the constructor leaves it.
     */
    private static LocationPushMessage fromPayload(PushMessage old) {
        LocationPushMessage msg = new LocationPushMessage();
        msg.text = old.msgFieldAk;
        msg.interval = old.msgTimestampAl;
        msg.title = old.msgFieldAm;
        msg.rangeEnabled = old.isSilent;
        msg.timestamp = old.msgTimestampAp;
        msg.longitude = old.maxWidthDp;
        msg.latitude = old.maxHeightDp;
        msg.extra = old.landingPage;
        return msg;
    }

    /**
     * A null context returns null, while a missing file or empty content returns an empty map.
     * Each JSON entry goes through parseWithContext and is keyed by the parsed text, not by the
     * JSON key, and null results are skipped. A parse failure stops the loop but still returns the
     * entries read so far.
     */
    private LinkedHashMap<String, LocationPushMessage> loadFromFile(Context context, int type) {
        String tag = XorStringCodec._se_v1("").intern();
        if (context == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return null;
        }
        LinkedHashMap<String, LocationPushMessage> map = new LinkedHashMap<>();
        try {
            File file = FileUtils.getFileInDir(context, type == 2
                    ? XorStringCodec._se_v1("").intern()
                    : XorStringCodec._se_v1("").intern());
            if (!file.exists()) {
                return map;
            }
            String content = FileUtils.readStringFile(file);
            if (TextUtils.isEmpty(content)) return map;
            JSONObject json = new JSONObject(content);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject payload = json.getJSONObject(key);
                LocationPushMessage message = LocationPushMessage.parseWithContext(context, payload);
                if (message != null) {
                    map.put(message.text, message);
                }
            }
        } catch (Throwable t) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
        } finally {
            AdUtil.closeQuietly((Closeable) null);
        }
        return map;
    }

    /**
     * The cache calls these directly from its own methods, on the caller's thread. onUpdated gets
     * null, null after replaceLimited and the same object twice after an in-place update.
     */
    public interface Listener {
        void onAdded(LocationPushMessage item2);

        void onUpdated(LocationPushMessage old, LocationPushMessage latest);

        void onEmptyChanged(boolean isEmpty);

        void onRemoved(LocationPushMessage removed);
    }
}
