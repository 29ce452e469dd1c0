/*
 * Push message model filled either from a notification JSON string or from an MPushMessage, and
 * passed between components as a Parcelable. The JSON path reads one nested object for the texts,
 * click target, extra parameters and seven optional settings objects, and hands each settings
 * object to that setting's own parse. The MPushMessage path copies only the ids, texts, click type
 * and parameters. writeToParcel and the Parcel constructor must list the fields in the same order
 * and with the same types, or every field after the first mismatch is read wrongly.
 */
package com.meizu.cloud.pushsdk.handler;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.notification.MPushMessage;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSetting;
import com.meizu.cloud.pushsdk.notification.model.AdvanceSettingEx;
import com.meizu.cloud.pushsdk.notification.model.AdvertisementOption;
import com.meizu.cloud.pushsdk.notification.model.AppIconSetting;
import com.meizu.cloud.pushsdk.notification.model.BrightRemindSetting;
import com.meizu.cloud.pushsdk.notification.model.NotificationStyle;
import com.meizu.cloud.pushsdk.notification.model.TimeDisplaySetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// A push message: its ids, texts, click target and display settings.
public class MessageV3 implements Parcelable {
    private String taskId;
    private String seqId;
    private String deviceId;
    private String title;
    private String content;
    private String packageName;
    private String uploadDataPackageName;
    private String pushTimestamp;
    private String throughMessage;
    private String notificationMessage;
    /**
     * Stays 0 whenever neither parse path sets it.
     */
    private int clickType;
    private String activity;
    private String webUrl;
    private String uriPackageName;
    private boolean whiteList;
    private long delayedReportMillis;
    /**
     * Starts as an empty map, so both parse paths can add entries without a null check.
     */
    private HashMap<String, String> paramsMap = new HashMap<>();
    private AdvanceSetting advanceSetting;
    private AdvanceSettingEx advanceSettingEx;
    private AppIconSetting appIconSetting;
    private NotificationStyle notificationStyle;
    private TimeDisplaySetting timeDisplaySetting;
    private BrightRemindSetting brightRemindSetting;
    private AdvertisementOption advertisementOption;

    /**
     * Leaves every field null, 0 or false, except the empty parameter map.
     */
    public MessageV3() {
    }

    /**
     * The delivery metadata is assigned before any parsing, so it survives even when the message
     * text is empty or malformed.
     */
    public static MessageV3 parse(String packageName, String message, String pushTimestamp, String deviceId,
            String taskId, String seqId, String uploadDataPackageName, boolean whiteList, long delayedReportMillis) {
        MessageV3 messageV3 = new MessageV3();
        messageV3.packageName = packageName;
        // The raw string is kept whole, whatever the parse below yields.
        messageV3.notificationMessage = message;
        messageV3.pushTimestamp = pushTimestamp;
        messageV3.deviceId = deviceId;
        messageV3.taskId = taskId;
        messageV3.seqId = seqId;
        messageV3.uploadDataPackageName = uploadDataPackageName;
        messageV3.whiteList = whiteList;
        messageV3.delayedReportMillis = delayedReportMillis;
        // A null or empty message skips parsing; the result then has no title, content or
        // settings.
        if (!TextUtils.isEmpty(message)) {
            try {
                // Both the outer JSON parse and getJSONObject throw on bad input (malformed text,
                // or a missing or non-object key), so such a message falls to the catch with only
                // the metadata set.
                JSONObject object = new JSONObject(message).getJSONObject(XorStringCodec._se_v1("").intern());
                // optString returns an empty string for a missing key, so the text fields read
                // here are never null; optInt gives 0 for a missing or non-numeric click type.
                messageV3.title = object.optString(XorStringCodec._se_v1("").intern());
                messageV3.content = object.optString(XorStringCodec._se_v1("").intern());
                messageV3.clickType = object.optInt(XorStringCodec._se_v1("").intern());
                messageV3.activity = object.optString(XorStringCodec._se_v1("").intern());
                messageV3.webUrl = object.optString(XorStringCodec._se_v1("").intern());
                messageV3.uriPackageName = object.optString(XorStringCodec._se_v1("").intern());
                JSONObject params = object.optJSONObject(XorStringCodec._se_v1("").intern());
                // A missing parameters object leaves the map empty; each value is read with
                // optString, so non-string values are stored in their string form.
                if (params != null) {
                    Iterator<String> keys = params.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        messageV3.paramsMap.put(key, params.optString(key));
                    }
                }
                // optJSONObject yields null for an absent or non-object setting, and that null is
                // what the setting's parse receives.
                messageV3.advanceSetting = AdvanceSetting.parse(object.optJSONObject(XorStringCodec._se_v1("").intern()));
                messageV3.advanceSettingEx = AdvanceSettingEx.parse(object.optJSONObject(XorStringCodec._se_v1("").intern()));
                messageV3.appIconSetting = AppIconSetting.parse(object.optJSONObject(XorStringCodec._se_v1("").intern()));
                messageV3.notificationStyle = NotificationStyle.parse(object.optJSONObject(XorStringCodec._se_v1("").intern()));
                messageV3.timeDisplaySetting = TimeDisplaySetting.parse(object.optJSONObject(XorStringCodec._se_v1("").intern()));
                messageV3.brightRemindSetting = BrightRemindSetting.parse(object.optJSONObject(XorStringCodec._se_v1("").intern()));
                messageV3.advertisementOption = AdvertisementOption.parse(object.optJSONObject(XorStringCodec._se_v1("").intern()));
            } catch (JSONException e) {
                DebugLogger.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }
        return messageV3;
    }

    /**
     * Builds from an MPushMessage: the upload package name is set to the package name, while
     * seqId, the timestamp, the raw texts and all settings stay unset.
     */
    public static MessageV3 parse(String packageName, String deviceId, String taskId, MPushMessage mPushMessage) {
        MessageV3 messageV3 = new MessageV3();
        messageV3.packageName = packageName;
        messageV3.uploadDataPackageName = packageName;
        messageV3.deviceId = deviceId;
        messageV3.taskId = taskId;
        messageV3.title = mPushMessage.getTitle();
        messageV3.content = mPushMessage.getContent();
        if (!TextUtils.isEmpty(mPushMessage.getClickType())) {
            // Integer.parseInt throws NumberFormatException for a non-numeric click type, and
            // nothing here catches it, so the exception reaches the caller.
            messageV3.clickType = Integer.parseInt(mPushMessage.getClickType());
        }
        messageV3.paramsMap.putAll(mPushMessage.getParams());
        return messageV3;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getSeqId() {
        return seqId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUploadDataPackageName() {
        return uploadDataPackageName;
    }

    public void setUploadDataPackageName(String uploadDataPackageName) {
        this.uploadDataPackageName = uploadDataPackageName;
    }

    public String getPushTimestamp() {
        return pushTimestamp;
    }

    public void setPushTimestamp(String pushTimestamp) {
        this.pushTimestamp = pushTimestamp;
    }

    public String getThroughMessage() {
        return throughMessage;
    }

    public void setThroughMessage(String throughMessage) {
        this.throughMessage = throughMessage;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public int getClickType() {
        return clickType;
    }

    public String getActivity() {
        return activity;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getUriPackageName() {
        return uriPackageName;
    }

    public long getDelayedReportMillis() {
        return delayedReportMillis;
    }

    /**
     * Returns the live map, so any change the caller makes shows in the message.
     */
    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    public AdvanceSetting getAdvanceSetting() {
        return advanceSetting;
    }

    public AdvanceSettingEx getAdvanceSettingEx() {
        return advanceSettingEx;
    }

    public AppIconSetting getAppIconSetting() {
        return appIconSetting;
    }

    public NotificationStyle getNotificationStyle() {
        return notificationStyle;
    }

    public TimeDisplaySetting getTimeDisplaySetting() {
        return timeDisplaySetting;
    }

    public BrightRemindSetting getBrightRemindSetting() {
        return brightRemindSetting;
    }

    public AdvertisementOption getAdvertisementOption() {
        return advertisementOption;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(seqId);
        dest.writeString(deviceId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(packageName);
        dest.writeString(uploadDataPackageName);
        dest.writeString(pushTimestamp);
        dest.writeString(throughMessage);
        dest.writeString(notificationMessage);
        dest.writeInt(clickType);
        dest.writeString(activity);
        dest.writeString(webUrl);
        dest.writeString(uriPackageName);
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (whiteList ? 1 : 0));
        dest.writeLong(delayedReportMillis);
        // The map and every settings object go through writeSerializable, so those types must stay
        // Serializable; a null one is written and read back as null.
        dest.writeSerializable(paramsMap);
        dest.writeSerializable(advanceSetting);
        dest.writeSerializable(advanceSettingEx);
        dest.writeSerializable(appIconSetting);
        dest.writeSerializable(notificationStyle);
        dest.writeSerializable(timeDisplaySetting);
        dest.writeSerializable(brightRemindSetting);
        dest.writeSerializable(advertisementOption);
    }

    @SuppressWarnings("unchecked")
    protected MessageV3(Parcel in) {
        taskId = in.readString();
        seqId = in.readString();
        deviceId = in.readString();
        title = in.readString();
        content = in.readString();
        packageName = in.readString();
        uploadDataPackageName = in.readString();
        pushTimestamp = in.readString();
        throughMessage = in.readString();
        notificationMessage = in.readString();
        clickType = in.readInt();
        activity = in.readString();
        webUrl = in.readString();
        uriPackageName = in.readString();
        // Any non-zero byte reads back as true.
        whiteList = in.readByte() != 0;
        delayedReportMillis = in.readLong();
        // The cast is unchecked, so the map's key and value types are not verified when it is
        // read.
        paramsMap = (HashMap<String, String>) in.readSerializable();
        advanceSetting = (AdvanceSetting) in.readSerializable();
        advanceSettingEx = (AdvanceSettingEx) in.readSerializable();
        appIconSetting = (AppIconSetting) in.readSerializable();
        notificationStyle = (NotificationStyle) in.readSerializable();
        timeDisplaySetting = (TimeDisplaySetting) in.readSerializable();
        brightRemindSetting = (BrightRemindSetting) in.readSerializable();
        advertisementOption = (AdvertisementOption) in.readSerializable();
    }

    /**
     * Android locates CREATOR by name to rebuild messages from a Parcel, so it must stay public,
     * static and named this way.
     */
    public static final Creator<MessageV3> CREATOR = new Creator<MessageV3>() {
        @Override
        public MessageV3 createFromParcel(Parcel in) {
            return new MessageV3(in);
        }

        @Override
        public MessageV3[] newArray(int size) {
            // The returned array has the given size and holds only nulls.
            return new MessageV3[size];
        }
    };
}
