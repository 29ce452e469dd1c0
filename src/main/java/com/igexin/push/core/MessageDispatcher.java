package com.igexin.push.core;

import com.igexin.push.core.task.ActionFeedbackHelper;

/** Hands the client's packets on; clear() drops what still waits to be sent. */
public final class MessageDispatcher {
    private static final MessageDispatcher instance = new MessageDispatcher();

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void clear() {
        ActionFeedbackHelper.getInstance().clear();
    }
}
