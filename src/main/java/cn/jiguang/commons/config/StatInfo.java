/*
 * Collects statistics in public fields and serializes them to JSON, leaving out empty or
 * non-positive entries. toJson truncates the message to 128 characters, filters each list, always
 * writes status, and answers null when nothing is worth reporting or anything throws.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StatInfo {
    public String message;
    public long duration;
    public int status;
    public List<Long> times = new ArrayList<>();
    public List<Integer> ids = new ArrayList<>();
    public List<String> codes = new ArrayList<>();
    public List<Long> timestamps = new ArrayList<>();

    /**
     * Returns null when there is nothing to report or serialization fails.
     */
    public JSONObject toJson(int level) {
        try {
            // ids do not count here: an object with only ids still yields null. A negative
            // duration passes this check but is not written below.
            if (this.duration == 0 && this.times.isEmpty() && this.codes.isEmpty()) {
                return null;
            }
            JSONObject json = new JSONObject();
            String message = this.message;
            int start = 0;
            int end = 128;
            // Clamps the end index: a 300-character message keeps characters 0 to 127, a
            // 50-character one is kept whole. A null message throws here and the catch returns
            // null.
            if (end >= message.length()) {
                end = message.length();
            }
            json.put(XorStringCodec.xorTransform("").intern(),
                    message.subSequence(start, end));
            if (this.duration > 0) {
                json.put(XorStringCodec.xorTransform("").intern(),
                        this.duration);
            }
            if (this.times.size() > 0) {
                JSONArray array = new JSONArray();
                for (long time : this.times) {
                    // Non-positive times are dropped, yet the key is still written, possibly with
                    // an empty array, whenever the list itself is non-empty; ids and codes behave
                    // the same way.
                    if (time > 0) {
                        array.put(time);
                    }
                }
                json.put(XorStringCodec.xorTransform("").intern(),
                        array);
            }
            if (this.ids.size() > 0) {
                JSONArray array = new JSONArray();
                for (int id : this.ids) {
                    if (id > 0) {
                        array.put(id);
                    }
                }
                json.put(XorStringCodec.xorTransform("").intern(), array);
            }
            if (this.codes.size() > 0) {
                JSONArray array = new JSONArray();
                for (String code : this.codes) {
                    // TextUtils.isEmpty drops both null and empty codes.
                    if (!TextUtils.isEmpty(code)) {
                        array.put(code);
                    }
                }
                json.put(XorStringCodec.xorTransform("").intern(), array);
            }
            json.put(XorStringCodec.xorTransform("").intern(), this.status);
            return json;
        } catch (Throwable e) {
            return null;
        }
    }


}
