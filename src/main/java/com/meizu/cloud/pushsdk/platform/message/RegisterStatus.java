/*
 * A reply to registration holding the push id and its expire time, read from the value object by
 * parseValueData.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStatus extends BasicPushStatus {
    private String pushId;
    private int expireTime;

    public RegisterStatus() {
    }

    public RegisterStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValueData(JSONObject value) throws JSONException {
        pushId = value.optString(XorStringCodec._se_v1("").intern());
        // optInt gives 0 for a missing or non-numeric expire time, and it truncates a decimal, so
        // 3.9 becomes 3.
        expireTime = value.optInt(XorStringCodec._se_v1("").intern());
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }
}
