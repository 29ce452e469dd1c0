package com.igexin.push.core;

import com.igexin.base.core.schedule.task.TaskHandler;
import com.igexin.codec.ThreadPool;
import com.igexin.push.connect.protocol.BaseProtocol;
import com.igexin.push.core.action.HeartbeatAction;
import com.igexin.push.core.action.LoginAction;
import com.igexin.push.core.action.StatusChangeAction;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.task.BaseAction;

import java.util.Arrays;
import java.util.List;

/**
 * Takes what the scheduler hands on (the server's decoded messages) and gives each message to
 * the session's actions in turn; also keeps the alias asked for until the server confirms it.
 */
public final class MessageDispatcher implements TaskHandler {
    public static final long HANDLER_ID = 1L;
    private static final MessageDispatcher instance = new MessageDispatcher();
    private final List<BaseAction> actions = Arrays.<BaseAction>asList(
            new LoginAction(), new HeartbeatAction(), new StatusChangeAction());
    private volatile boolean registered;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    /** Registers with the scheduler so that the server's messages come here. */
    public void initialize() {
        if (!registered) {
            for (BaseAction action : actions) {
                action.prepare();
            }
            registered = ThreadPool.getInstance().registerTask(this);
        }
    }

    @Override
    public long getId() {
        return HANDLER_ID;
    }

    @Override
    public boolean handle(BaseProtocol item) {
        boolean handled = false;
        for (BaseAction action : actions) {
            handled |= action.handle(item);
        }
        return handled;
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
