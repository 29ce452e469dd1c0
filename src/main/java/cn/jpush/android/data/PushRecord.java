/*
 * Holds a string key and value with an int type, copied from a PushMessage's msgId, msgFieldAA and
 * maxLimit or given directly, and converts to and from a three-field JSONObject. Equality treats a
 * type of -1 on the receiving record as matching any type.
 */
package cn.jpush.android.data;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRecord implements Serializable {
    private static final long serialVersionUID = -942487107643335186L;
    public String key;
    public String value;
    public int type = -1;   // 类型=-1, 代表不区分类型。

    public PushRecord() {
    }

    public PushRecord(PushMessage pushMessage) {
        this.key = pushMessage.msgId;
        this.value = pushMessage.msgFieldAA;
        this.type = pushMessage.maxLimit;
    }

    public PushRecord(String key, String value, int type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // org.json's put with a null value removes the name, so a null key or value leaves
            // that field out.
            jsonObject.put(XorStringCodec._se_v1("").intern(), this.key);
            jsonObject.put(XorStringCodec._se_v1("").intern(), this.value);
            jsonObject.put(XorStringCodec._se_v1("").intern(), this.type);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static PushRecord fromJson(JSONObject jsonObject) {
        // optString gives an empty string for a missing field, so a null key comes back as "" and
        // no longer equals the original; a missing type comes back as -1.
        String key = jsonObject.optString(XorStringCodec._se_v1("").intern());
        String value = jsonObject.optString(XorStringCodec._se_v1("").intern());
        int type = jsonObject.optInt(XorStringCodec._se_v1("").intern(), -1);
        return new PushRecord(key, value, type);
    }

    private static boolean equalsNullable(String a, String b) {
        // Two nulls match; a null never matches a non-null.
        return (a == null && b == null) || (a != null && a.equals(b));
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails instanceof, giving false.
        if (!(obj instanceof PushRecord)) {
            return false;
        }
        PushRecord other = (PushRecord) obj;
        if (!equalsNullable(this.key, other.key)) {
            return false;
        }
        // Only this.type is tested for -1, so a record of type -1 equals one of type 5 with the
        // same key and value, but not the other way round.
        if (this.type != -1 && this.type != other.type) {  // 类型不一致。
            return false;
        }
        if (!equalsNullable(this.value, other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Builds key, value and type between fixed labels and a closing brace; a null key or value
        // appears as "null".
        StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
        sb.append(key);
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(value);
        sb.append(XorStringCodec._se_v1("").intern());
        sb.append(type);
        sb.append('}');
        return sb.toString();
    }
}
