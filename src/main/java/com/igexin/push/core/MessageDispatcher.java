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

    /** An alias bind was asked for; it is kept once the server confirms it. */
    public void bindAlias(String alias, String sn) {
        PushGlobals.pendingAlias = alias;
    }

    public void unbindAlias(String alias, String sn) {
        if (alias != null && alias.equals(PushGlobals.pendingAlias)) {
            PushGlobals.pendingAlias = null;
        }
    }

    public void clear() {
        ActionFeedbackHelper.getInstance().clear();
    }
}
