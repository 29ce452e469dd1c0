/*
 * A reply to unregistering that holds only whether it succeeded.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class UnRegisterStatus extends BasicPushStatus {
    private boolean isUnRegisterSuccess;

    public UnRegisterStatus() {
    }

    public UnRegisterStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValueData(JSONObject value) throws JSONException {
        // A reply without a value object or without the flag reads as not successful.
        isUnRegisterSuccess = value.optBoolean(XorStringCodec._se_v1("").intern());
    }

    public boolean isUnRegisterSuccess() {
        return isUnRegisterSuccess;
    }

    public void setUnRegisterSuccess(boolean unRegisterSuccess) {
        isUnRegisterSuccess = unRegisterSuccess;
    }
}
