/*
 * Turns push notification "received" and "opened" events into analytics events sent through
 * JCoreManager. reportReceived and reportOpened each build a JSON payload from the PushMessage
 * with buildEventData, then pass it to sendEvent with their own event name. sendEvent packs the
 * name and the serialized JSON into a Bundle and hands it to JCoreManager.onEvent. buildEventData
 * does not throw: on failure it returns whatever fields were added before the error, possibly
 * none.
 */
package cn.jpush.android.report;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import org.json.JSONObject;

public class NotificationReporter {

    /**
     * @param pushMessage PushMessage
     */
    public static void reportReceived(Context context, PushMessage pushMessage) {
        Logger.d(
            XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()
        );

        JSONObject jsonObject = buildEventData(context, pushMessage);
        sendEvent(context, XorStringCodec._se_v1("").intern(), jsonObject);
    }

    /**
     * 上报通知事件
     *
     * @param eventname 事件名
     * @param jsonObject 事件数据，可为 null
     */
    public static void sendEvent(Context context, String eventname, JSONObject jsonObject) {
        Logger.d(
            XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + eventname + XorStringCodec._se_v1("").intern() + jsonObject);

        // The event name is always set. The JSON entry is added only when jsonObject is non-null,
        // so a null payload sends a name-only Bundle.
        Bundle extra = new Bundle();
        extra.putString(XorStringCodec._se_v1("").intern(), eventname);
        if (jsonObject != null) {
            extra.putString(XorStringCodec._se_v1("").intern(), jsonObject.toString());
        }
        // The call's result is not checked, so the caller never learns whether delivery succeeded.
        JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 89, XorStringCodec._se_v1("").intern(), extra, new Object[0]);
    }

    public static void reportOpened(Context context, PushMessage pushMessage) {
        Logger.d(
            XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern()
        );

        JSONObject jsonObject = buildEventData(context, pushMessage);
        sendEvent(context, XorStringCodec._se_v1("").intern(), jsonObject);
    }

    /**
     * 根据 PushMessage 构造 JSONObject
     *
     * @param pushMessage PushMessage
     */
    private static JSONObject buildEventData(Context context, PushMessage pushMessage) {
        String TAG = XorStringCodec._se_v1("").intern();
        String TAG_HOLDER = XorStringCodec._se_v1("").intern();
        // The object is created outside the try, so any failure below still returns the fields put
        // so far. If pushMessage is null, an empty object is returned.
        JSONObject jsonObject = new JSONObject();
        try {

            NotificationMessage notificationMessage = pushMessage.toNotificationMessage();
            // The app key comes from JCoreHelper when the message has none. It only shows up in
            // the log line below and is never put into the JSON.
            if (TextUtils.isEmpty(notificationMessage.appkey)) {
                notificationMessage.appkey = JCoreHelper.getAppKey(context);
            }
            Logger.w(TAG, TAG_HOLDER + notificationMessage);

            // In org.json, put with a null value removes the key, so a null message id, title,
            // content, deeplink or target event is left out of the payload.
            jsonObject.put(XorStringCodec._se_v1("").intern(), notificationMessage.msgId);
            jsonObject.put(XorStringCodec._se_v1("").intern(), notificationMessage.notificationTitle);
            jsonObject.put(XorStringCodec._se_v1("").intern(), notificationMessage.notificationContent);
            jsonObject.put(XorStringCodec._se_v1("").intern(), pushMessage.maxLimit);
            jsonObject.put(XorStringCodec._se_v1("").intern(), notificationMessage.deeplink);
            jsonObject.put(XorStringCodec._se_v1("").intern(), notificationMessage.notificationTargetEvent);

            String notificationExtras = notificationMessage.notificationExtras;
            // Extras must be a JSON object string. Two fields are copied with optString, so absent
            // keys become empty strings. Malformed extras are swallowed by the inner catch, which
            // keeps the fields already added.
            if (notificationExtras != null) {
                try {
                    JSONObject jsonObject1 = new JSONObject(notificationExtras);
                    jsonObject.put(XorStringCodec._se_v1("").intern(), jsonObject1.optString(XorStringCodec._se_v1("").intern(), ""));
                    jsonObject.put(XorStringCodec._se_v1("").intern(), jsonObject1.optString(XorStringCodec._se_v1("").intern(), ""));
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable e) {
            // Errors are logged, and the partly built object is still returned to the caller.
            Logger.ee(TAG, XorStringCodec._se_v1("").intern(), e);
        }
        return jsonObject;
    }
}
