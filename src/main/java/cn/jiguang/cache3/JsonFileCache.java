/*
 * Wraps one cached JSON file whose payload is an array stored under a key obtained from
 * XorStringCodec, and packs such files together. readJson checks each load: a missing, empty or
 * unparsable file, or one without a non-empty array, yields null, and both load methods then
 * delete it. A cache from load takes its filter from JsonUtils.copyKeys and starts clean. One from
 * loadMerged takes a given filter, starts dirty and has that filter merged into its JSON before it
 * is written. merge either absorbs another cache's entries into this one or, when they cannot fit,
 * writes this cache into a target directory.
 */
package cn.jiguang.cache3;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.util.FileUtils;
import cn.jiguang.util.JsonUtils;

import java.io.File;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFileCache {

    private File file;
    private JSONObject json;
    public JSONObject filter;
    /**
     * Byte length of the file when it was loaded, increased by the size of each absorbed cache;
     * merge tests its 40960-byte limit against this value.
     */
    public long size;
    /**
     * Set only by loadMerged; tells merge to fold filter into json before writing.
     */
    private boolean overwrite;
    /**
     * True when json may differ from what is on disk, so merge writes even when the file stays at
     * the same path.
     */
    private boolean dirty;

    private JsonFileCache(File f, JSONObject json, JSONObject filter, boolean overwrite) {
        this.file = f;
        this.json = json;
        this.filter = filter;
        this.size = f.length();
        this.overwrite = overwrite;
        this.dirty = overwrite;
    }

    public static JsonFileCache load(File f, Set<String> defaultCacheType) {
        JSONObject json = readJson(f);
        if (json != null) {
            return new JsonFileCache(f, json, JsonUtils.copyKeys(json, defaultCacheType), false);
        }
        FileUtils.deleteRecursively(f);
        return null;
    }

    public static JsonFileCache loadMerged(File f, JSONObject filter) {
        JSONObject json = readJson(f);
        if (json != null) {
            return new JsonFileCache(f, json, filter, true);
        }
        FileUtils.deleteRecursively(f);
        return null;
    }

    public boolean merge(JsonFileCache dst, File dir) {
        String dataKey = XorStringCodec._se_v1("").intern();
        try {
            // merge only while the combined size stays within 40960 bytes
            if (dst != null) {
                // Example: 30000 + 10000 = 40000 fits and dst is absorbed; 30000 + 12000 = 42000
                // does not, so this cache is relocated instead and dst is left untouched.
                if (this.size + dst.size <= 40960L) {
                    JSONArray dstDataArray = this.json.getJSONArray(dataKey);
                    JSONArray srcDataArray = dst.json.getJSONArray(dataKey);
                    for (int i = 0; i < srcDataArray.length(); i++) {
                        // Entries from dst's array are appended to this cache's own array. dst's
                        // file is deleted next, so the combined data exists only in memory until
                        // this cache is written.
                        dstDataArray.put(srcDataArray.getJSONObject(i));
                    }
                    this.size += dst.size;
                    this.dirty = true;
                    FileUtils.deleteRecursively(dst.file);
                    return true;
                }
            }
            // Relocation path, also taken when dst is null. It returns false even after a
            // successful write, so true means only that dst was absorbed; any exception also ends
            // in false.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File mergeFile = new File(dir, this.file.getName());
            if (this.overwrite) {
                JsonUtils.merge(this.json, this.filter);
            }
            boolean dstEqualsCurrent = this.file.equals(mergeFile);
            // An unchanged cache that is already at the target path needs no write. A move always
            // writes and then deletes the old file.
            if (this.dirty || !dstEqualsCurrent) {
                FileUtils.writeFileAtomic(mergeFile, this.json.toString());
            }
            if (!dstEqualsCurrent) {
                FileUtils.deleteRecursively(this.file);
            }
        } catch (final Throwable e) {
        }
        return false;
    }

    /**
     * Callers treat null as a signal to discard the file, so every rejected case returns null
     * rather than throwing.
     */
    public static JSONObject readJson(File f) {
        try {
            String json = FileUtils.readFileText(f);
            if (!TextUtils.isEmpty(json)) {
                JSONObject result = new JSONObject(json);
                JSONArray dataArray = result.optJSONArray(XorStringCodec._se_v1("").intern());
                if (dataArray != null && dataArray.length() > 0) {
                    return result;
                }
            }
        } catch (final Throwable todo) {
        }

        return null;
    }
}
