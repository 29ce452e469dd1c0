package com.igexin.sdk.main;

import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.storage.PreferenceCache;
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

    /** Feeds back a kept action of a message that came through a phone maker's channel. */
    public void feedbackMultiBrandMessageAction(org.json.JSONObject params, String messageId) {
        com.igexin.push.protocol.DataPacket packet = new com.igexin.push.protocol.DataPacket();
        packet.flags = 128;
        packet.sequence = (int) System.currentTimeMillis();
        packet.key = apkmanager.stringen.v1.XorStringCodec._se_v1("").intern();
        packet.payload = params.toString();
        packet.label = PushGlobals.cidValue;
        com.igexin.push.core.task.ActionFeedbackHelper.getInstance().submit(packet);
    }

    /** Drops the kept feedback of messages from a phone maker's channel once it is too old to send. */
    public void clearFeedbackMessage() {
        PreferenceCache cache = PreferenceCache.getInstance(PushGlobals.context != null ? PushGlobals.context : PushGlobals.appContext);
        org.json.JSONObject valid = cache.getValidEntries();
        if (valid != null) {
            cache.saveMap(valid);
        }
    }
}
