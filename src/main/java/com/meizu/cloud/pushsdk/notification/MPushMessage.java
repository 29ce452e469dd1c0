/*
 * Holds the task id, title, content, click type and extra parameters of a clicked notification as
 * one serializable value. Only the task id and the title have setters here, so content and click
 * type stay null unless they are set elsewhere.
 */
package com.meizu.cloud.pushsdk.notification;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

// A notification message as the push service hands it back on a click.
public class MPushMessage implements Serializable {
    private String taskId;
    private String title;
    private String content;
    private String clickType;
    /**
     * The map is created empty and never replaced, so getParams does not return null. It returns
     * the live map, so a caller's changes alter this message.
     */
    private Map<String, String> params = new HashMap<>();

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public String getClickType() {
        return clickType;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
