/*
 * Immutable, serializable value object for one feedback command: the task and message ids, the
 * result text, a timestamp and an action code. The constructor sets every field once, and the
 * getters only read them back.
 */
package com.igexin.sdk.message;

import java.io.Serializable;

/** A feedback command from the server handed to the host app: which message, its result and when. */
public class FeedbackCmdMessage implements Serializable {
    private final String taskId;
    private final String messageId;
    private final String feedbackResult;
    private final long timeStamp;
    /**
     * The action code is stored exactly as given, with no range check.
     */
    private final int action;

    public FeedbackCmdMessage(String taskId, String messageId, String feedbackResult, long timeStamp, int action) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.feedbackResult = feedbackResult;
        this.timeStamp = timeStamp;
        this.action = action;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getFeedbackResult() {
        return feedbackResult;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getAction() {
        return action;
    }
}
