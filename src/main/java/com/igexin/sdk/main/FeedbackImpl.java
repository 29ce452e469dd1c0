package com.igexin.sdk.main;

import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.extension.mod.PushTaskBean;

/** Feeds back to the server what became of a pushed message's actions (shown, clicked...). */
public class FeedbackImpl {
    private static final FeedbackImpl instance = new FeedbackImpl();

    private FeedbackImpl() {
    }

    public static FeedbackImpl getInstance() {
        return instance;
    }

    public void feedbackMessageAction(PushTaskBean bean, String actionId, String result) {
        MessageDispatcher.getInstance().dispatchMessage(bean.getTaskId(), bean.getMessageId(), actionId, result);
    }
}
