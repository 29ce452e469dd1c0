package com.igexin.sdk.message;

import org.json.JSONException;
import org.json.JSONObject;

/** A device label handed to the phone maker's label provider: its id, name and when it ends. */
public class Label {
    private String tagId;
    private String tagName;
    private long endTime;

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public JSONObject getJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("tagId", tagId);
        json.put("tagName", tagName);
        json.put("endTime", endTime);
        return json;
    }
}
