/*
 * Holds one record made of a name, a value and a timestamp, and converts it to and from a
 * JSONObject using three keys. fromJson returns null for null input. Missing keys fall back to the
 * defaults of optString and optLong, which are an empty string and 0. toJson logs any failure and
 * returns null instead of throwing.
 */
package cn.jpush.android.t;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

import org.json.JSONObject;

public class TimedRecord {

    public String name;
    public String value;
    public long timestamp;

    public static TimedRecord create(String name, String value, long timestamp) {
        TimedRecord tr = new TimedRecord();
        tr.name = name;
        tr.value = value;
        tr.timestamp = timestamp;
        return tr;
    }

    public static TimedRecord fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TimedRecord record = new TimedRecord();
        record.name = jsonObject.optString(XorStringCodec.xorTransform("").intern());
        record.value = jsonObject.optString(XorStringCodec.xorTransform("").intern());
        record.timestamp = jsonObject.optLong(XorStringCodec.xorTransform("").intern());
        return record;
    }

    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(XorStringCodec.xorTransform("").intern(), name);
            jsonObject.put(XorStringCodec.xorTransform("").intern(), value);
            jsonObject.put(XorStringCodec.xorTransform("").intern(), timestamp);
            return jsonObject;
        } catch (Throwable e) {
            String s = XorStringCodec.xorTransform("").intern() + e.getMessage();
            Logger.w( XorStringCodec.xorTransform("").intern(),
                    s);
            return null;
        }
    }

}
