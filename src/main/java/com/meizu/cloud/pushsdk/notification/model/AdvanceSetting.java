/*
 * Reads the notify type, and whether the notification is cleared, from a JSON object. parse always
 * returns a new object.
 */
package com.meizu.cloud.pushsdk.notification.model;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

import java.io.Serializable;

public class AdvanceSetting implements Serializable {
    /**
     * Both defaults are set up front, so a null object still yields a non-null notify type and
     * clearNotification true.
     */
    private NotifyType notifyType = new NotifyType();
    private boolean clearNotification = true;

    public static AdvanceSetting parse(JSONObject object) {
        AdvanceSetting setting = new AdvanceSetting();
        if (object != null) {
            setting.notifyType = NotifyType.parse(object.optJSONObject(XorStringCodec._se_v1("").intern()));
            // The explicit default makes a missing key read true, unlike the other flags, which
            // read false.
            setting.clearNotification = object.optBoolean(XorStringCodec._se_v1("").intern(), true);
        }
        return setting;
    }

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public boolean isClearNotification() {
        return clearNotification;
    }
}
