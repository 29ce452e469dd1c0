/*
 * A reply carrying the push id and the states of the notification and pass-through message
 * switches. parseValueData fills them from the value object, and toString adds them after the base
 * code and message.
 */
package com.meizu.cloud.pushsdk.platform.message;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSwitchStatus extends BasicPushStatus {
    private String pushId;
    private boolean switchNotificationMessage;
    private boolean switchThroughMessage;

    public PushSwitchStatus() {
    }

    public PushSwitchStatus(String json) {
        super(json);
    }

    @Override
    protected void parseValueData(JSONObject value) throws JSONException {
        pushId = value.optString(XorStringCodec._se_v1("").intern());
        // optBoolean gives false for a missing key, so a reply without the switches reads both as
        // off.
        switchNotificationMessage = value.optBoolean(XorStringCodec._se_v1("").intern());
        switchThroughMessage = value.optBoolean(XorStringCodec._se_v1("").intern());
    }

    public boolean isSwitchNotificationMessage() {
        return switchNotificationMessage;
    }

    /**
     * The setters let code record switch states that did not come from JSON, as with the
     * no-argument constructor.
     */
    public void setSwitchNotificationMessage(boolean on) {
        this.switchNotificationMessage = on;
    }

    public boolean isSwitchThroughMessage() {
        return switchThroughMessage;
    }

    public void setSwitchThroughMessage(boolean on) {
        this.switchThroughMessage = on;
    }

    @Override
    public String toString() {
        // The output looks like PushSwitchStatus{code=1, message=ok}{pushId=p,
        // switchNotificationMessage=true, switchThroughMessage=false}.
        return super.toString() + "{pushId=" + pushId + ", switchNotificationMessage=" + switchNotificationMessage
                + ", switchThroughMessage=" + switchThroughMessage + "}";
    }
}
