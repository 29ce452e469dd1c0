/*
 * Holds a pass-through message and converts it to and from a four-entry JSON array: target type,
 * target content, message text and a string map of params. The message id is not in that array, so
 * a message rebuilt from the string has id 0 until setMsgId is called.
 */
package com.vivo.push.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A pass-through message: handed to the host app as it came, nothing shown. */
public final class UnvarnishedMessage {
    private long msgId;
    private int targetType;
    private String tragetContent;
    private String message;
    private Map<String, String> params = new HashMap<>();

    public UnvarnishedMessage() {
    }

    /** Reads the array form written by {@link #unpackToJson()}. */
    public UnvarnishedMessage(String str) {
        // Any parse failure is logged and swallowed, and the fields already read are kept; a
        // string that is not an array leaves every field at its default and params empty.
        try {
            JSONArray jSONArray = new JSONArray(str);
            // optInt yields 0 when the entry is missing or is not a number.
            this.targetType = jSONArray.optInt(0);
            this.tragetContent = jSONArray.isNull(1) ? null : jSONArray.optString(1);
            this.message = jSONArray.isNull(2) ? null : jSONArray.optString(2);
            JSONObject jSONObject = jSONArray.optJSONObject(3);
            if (jSONObject != null) {
                Iterator<String> keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each param value is read back as a string, so a number stored under a key,
                    // such as 3, becomes "3".
                    this.params.put(key, jSONObject.optString(key));
                }
            }
        } catch (JSONException e) {
            com.vivo.push.util.LogUtil.error("UnvarnishedMessage", "bad message " + str, e);
        }
    }

    public final String unpackToJson() {
        JSONArray jSONArray = new JSONArray();
        jSONArray.put(this.targetType);
        // JSONObject.NULL keeps a null field as an explicit null entry, so the constructor's
        // isNull check restores it as null instead of the text "null".
        jSONArray.put(this.tragetContent == null ? JSONObject.NULL : this.tragetContent);
        jSONArray.put(this.message == null ? JSONObject.NULL : this.message);
        jSONArray.put(new JSONObject(this.params));
        return jSONArray.toString();
    }

    public final long getMsgId() {
        return this.msgId;
    }

    public final void setMsgId(long j) {
        this.msgId = j;
    }

    public final int getTargetType() {
        return this.targetType;
    }

    public final String getTragetContent() {
        return this.tragetContent;
    }

    public final String getMessage() {
        return this.message;
    }

    public final Map<String, String> getParams() {
        return this.params;
    }
}
