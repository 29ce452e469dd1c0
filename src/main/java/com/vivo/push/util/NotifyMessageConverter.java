/*
 * Converts a notification item to and from an eleven-entry JSON array, and copies it into the
 * plain message handed to the host app. The array order is target type, target content, title,
 * content, icon url, cover url, pure picture url, skip type, skip content, params object and the
 * big-picture flag; toJson and fromJson must keep that same order. The message id is not in the
 * array, so callers set it separately.
 */
package com.vivo.push.util;

import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.model.UPSNotificationMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/** The notification item's wire form (a JSON array) and the message handed to the host app. */
public final class NotifyMessageConverter {
    private NotifyMessageConverter() {
    }

    public static String toJson(InsideNotificationItem item) {
        if (item == null) {
            return null;
        }
        JSONArray jSONArray = new JSONArray();
        jSONArray.put(item.getTargetType());
        jSONArray.put(orNull(item.getTragetContent()));
        jSONArray.put(orNull(item.getTitle()));
        jSONArray.put(orNull(item.getContent()));
        jSONArray.put(orNull(item.getIconUrl()));
        jSONArray.put(orNull(item.getCoverUrl()));
        jSONArray.put(orNull(item.getPurePicUrl()));
        jSONArray.put(item.getSkipType());
        jSONArray.put(orNull(item.getSkipContent()));
        // Null params are written as an empty object, so index 9 always holds an object.
        jSONArray.put(item.getParams() == null ? new JSONObject() : new JSONObject(item.getParams()));
        jSONArray.put(item.isShowBigPicOnMobileNet());
        return jSONArray.toString();
    }

    private static Object orNull(String str) {
        return str == null ? JSONObject.NULL : str;
    }

    private static String stringOrNull(JSONArray jSONArray, int index) {
        // isNull is also true for an index past the end, so a shorter array gives null strings
        // instead of failing.
        return jSONArray.isNull(index) ? null : jSONArray.optString(index);
    }

    public static InsideNotificationItem fromJson(String str) {
        try {
            JSONArray jSONArray = new JSONArray(str);
            InsideNotificationItem item = new InsideNotificationItem();
            item.setTargetType(jSONArray.optInt(0));
            item.setTragetContent(stringOrNull(jSONArray, 1));
            item.setTitle(stringOrNull(jSONArray, 2));
            item.setContent(stringOrNull(jSONArray, 3));
            item.setIconUrl(stringOrNull(jSONArray, 4));
            item.setCoverUrl(stringOrNull(jSONArray, 5));
            item.setPurePicUrl(stringOrNull(jSONArray, 6));
            // Missing numbers read as 0, and a missing flag at index 10 reads as false.
            item.setSkipType(jSONArray.optInt(7));
            item.setSkipContent(stringOrNull(jSONArray, 8));
            JSONObject params = jSONArray.optJSONObject(9);
            HashMap<String, String> map = new HashMap<>();
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, params.optString(key));
                }
            }
            item.setParams(map);
            item.setShowBigPicOnMobileNet(jSONArray.optBoolean(10));
            return item;
        } catch (Exception e) {
            LogUtil.error("NotifyMessageConverter", "bad item " + str, e);
            return null;
        }
    }

    /**
     * Copies every field except the big-picture flag, which the host message has no field for.
     */
    public static UPSNotificationMessage convert(InsideNotificationItem item) {
        UPSNotificationMessage message = new UPSNotificationMessage();
        message.setMsgId(item.getMsgId());
        message.setTargetType(item.getTargetType());
        message.setTragetContent(item.getTragetContent());
        message.setTitle(item.getTitle());
        message.setContent(item.getContent());
        message.setIconUrl(item.getIconUrl());
        message.setCoverUrl(item.getCoverUrl());
        message.setPurePicUrl(item.getPurePicUrl());
        message.setSkipType(item.getSkipType());
        message.setSkipContent(item.getSkipContent());
        // The params map is shared by reference, so later changes to it show in both objects.
        message.setParams(item.getParams());
        return message;
    }
}
