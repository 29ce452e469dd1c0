/*
 * A reply to a tag subscription holding the push id and the list of tags read from the value
 * object.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SubTagsStatus extends BasicPushStatus {
    private String pushId;
    private List<String> tags;

    public SubTagsStatus() {
    }

    public SubTagsStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValueData(JSONObject value) throws JSONException {
        pushId = value.optString(XorStringCodec._se_v1("").intern());
        // A new list is made on each parse, so tags stays null only when the reply has no value
        // object. A missing array leaves the list empty.
        tags = new ArrayList<>();
        JSONArray array = value.optJSONArray(XorStringCodec._se_v1("").intern());
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // A JSONException thrown here reaches BasicPushStatus, which records it as the
                // message and keeps the tags read so far.
                tags.add(array.getString(i));
            }
        }
    }
}
