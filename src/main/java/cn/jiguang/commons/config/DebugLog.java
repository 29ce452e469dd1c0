/*
 * Holds five integer settings and two flags, plus a code, and turns them into a JSONObject or a
 * string. Every int starts at -1 and both booleans at false, and toJson writes those starting
 * values for any field never assigned. toExtendedJson builds on toJson: it first gets the five
 * integer entries and then adds code, active and enabled to the same object. All keys and labels
 * come from XorStringCodec._se_v1.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLog {
    public int code;
    public boolean active;
    public boolean enabled;
    public int count;
    public int retryCount;
    public int level;
    public int status;
    public int mode;

    public DebugLog() {
        mode = -1;
        status = -1;
        level = -1;
        count = -1;
        retryCount = -1;
        enabled = false;
        active = false;
        code = -1;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();

        // A JSONException skips the remaining puts but is swallowed, so the caller still gets the
        // entries added before it.
        try {
            json.put(XorStringCodec._se_v1("").intern(), this.mode);
            json.put(XorStringCodec._se_v1("").intern(), this.status);
            json.put(XorStringCodec._se_v1("").intern(), this.level);
            json.put(XorStringCodec._se_v1("").intern(), this.retryCount);
            json.put(XorStringCodec._se_v1("").intern(), this.count);
        } catch(JSONException e) {
        }

        return json;
    }

    public final JSONObject toExtendedJson() {
        // The code, active and enabled entries go into the object toJson returned, so a failure
        // inside toJson still leaves this method adding its three entries.
        JSONObject json = this.toJson();

        try {
            json.put(XorStringCodec._se_v1("").intern(), this.code);
            json.put(XorStringCodec._se_v1("").intern(), this.active);
            json.put(XorStringCodec._se_v1("").intern(), this.enabled);
        } catch(JSONException e) {
        }

        return json;
    }

    @Override
    public String toString() {
        // The field order here differs from toJson, and enabled, active and code are included; the
        // final brace is a literal character.
        return XorStringCodec._se_v1("").intern() + this.mode + XorStringCodec._se_v1("").intern() + this.status + XorStringCodec._se_v1("").intern() + this.level + XorStringCodec._se_v1("").intern() + this.count + XorStringCodec._se_v1("").intern() + this.retryCount + XorStringCodec._se_v1("").intern() + this.enabled + XorStringCodec._se_v1("").intern() + this.active + XorStringCodec._se_v1("").intern() + this.code + '}';
    }
}
