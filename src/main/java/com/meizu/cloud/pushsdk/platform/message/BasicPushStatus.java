/*
 * Base for platform replies. The JSON constructor reads the code and message, then passes the
 * value object to the subclass's parseValueData. The no-argument constructor leaves the fields
 * null so the setters can fill them. Subclasses add their own fields and extend toString.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// A platform reply: its code, message and value object, read from the reply's JSON.
public abstract class BasicPushStatus implements Serializable {
    private String code;
    private String message;

    public BasicPushStatus() {
    }

    /**
     * parseValueData runs inside this constructor, before the subclass's field initialisers run.
     * The subclasses here declare their fields without initialisers, so the parsed values survive;
     * adding an initialiser would overwrite them.
     */
    public BasicPushStatus(String json) {
        try {
            JSONObject object = new JSONObject(json);
            code = object.optString(XorStringCodec._se_v1("").intern());
            message = object.optString(XorStringCodec._se_v1("").intern());
            JSONObject value = object.optJSONObject(XorStringCodec._se_v1("").intern());
            // A missing or non-object value skips parseValueData, so subclass fields keep their
            // defaults.
            if (value != null) {
                parseValueData(value);
            }
        } catch (JSONException e) {
            // Malformed JSON, or a JSONException from parseValueData, sets the code to empty and
            // the message to the error text. Fields parsed before the failure are kept.
            code = "";
            message = e.getMessage();
        }
    }

    protected abstract void parseValueData(JSONObject value) throws JSONException;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", message=" + message + "}";
    }
}
