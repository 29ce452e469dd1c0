/*
 * A Serializable holder for the host app: fromMessageV3 copies the task id, title and content, and
 * turns the parameter map into a single JSON string.
 */
package com.meizu.cloud.pushsdk.handler;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Map;

// The notification message handed to the host app.
public class MzPushMessage implements Serializable {
    private String taskId;
    private String title;
    private String content;
    private String selfDefineContentString;

    public static MzPushMessage fromMessageV3(MessageV3 messageV3) {
        MzPushMessage message = new MzPushMessage();
        message.taskId = messageV3.getTaskId();
        message.title = messageV3.getTitle();
        message.content = messageV3.getContent();
        Map<String, String> params = messageV3.getParamsMap();
        // A null map gives a null string, not an empty object. An empty map gives "{}", and the
        // keys follow the map's iteration order.
        message.selfDefineContentString = params == null ? null : new JSONObject(params).toString();
        return message;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }
}
