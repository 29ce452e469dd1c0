package com.igexin.push.core.action;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.task.BaseAction;
import com.igexin.push.protocol.PushMessage;

import org.json.JSONObject;

/** A message the server pushed (type 26): its JSON parsed into its task, whose chain is started. */
public final class PushMessageAction extends BaseAction {
    @Override
    public final void prepare() {
    }

    @Override
    public final boolean handle(Object o) {
        if (o instanceof PushMessage) {
            PushMessage message = (PushMessage) o;
            try {
                Object content = message.content;
                String text = content instanceof byte[] ? new String((byte[]) content, message.charset) : String.valueOf(content);
                byte[] data = message.extra instanceof byte[] ? (byte[]) message.extra : null;
                ActionFeedbackHelper.storeMessage(new JSONObject(text), data, true);
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }
        return true;
    }

    @Override
    public final void finish() {
    }

    @Override
    public final boolean isActive() {
        return false;
    }
}
