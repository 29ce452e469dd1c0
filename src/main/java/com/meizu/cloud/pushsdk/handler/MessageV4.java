/*
 * Reads the video setting out of a message's notification JSON. parse takes the nested object
 * under one key, then the video object under another, and passes it to ActVideoSetting.parse. When
 * the message is empty, malformed or has no video, the returned MessageV4 keeps a null setting.
 */
package com.meizu.cloud.pushsdk.handler;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.notification.model.ActVideoSetting;

import org.json.JSONException;
import org.json.JSONObject;

// A message with the settings of the newer message format: its video.
public class MessageV4 {
    private ActVideoSetting actVideoSetting;

    public static MessageV4 parse(MessageV3 messageV3) {
        MessageV4 messageV4 = new MessageV4();
        String message = messageV3.getNotificationMessage();
        if (!TextUtils.isEmpty(message)) {
            try {
                // getJSONObject throws when the key is missing or not an object, so that case also
                // lands in the catch and leaves the setting null.
                JSONObject object = new JSONObject(message).getJSONObject(XorStringCodec._se_v1("").intern());
                JSONObject video = object.optJSONObject(XorStringCodec._se_v1("").intern());
                if (video != null) {
                    messageV4.actVideoSetting = ActVideoSetting.parse(video);
                }
            } catch (JSONException ignore) {
            }
        }
        return messageV4;
    }

    public ActVideoSetting getActVideoSetting() {
        return actVideoSetting;
    }
}
