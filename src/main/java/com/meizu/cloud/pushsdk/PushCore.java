/*
 * Routes each push intent through an ordered chain of handlers that are built from the host's
 * callback. The first handler whose sendMessage returns true claims the intent, and the rest of
 * the chain is skipped. One lazily created, process-wide instance also owns a pending-intent queue
 * and a notification canceller, both bound to the application context. setHandlerCallback must run
 * before processMessage can do anything: until then the list is empty and every intent is reported
 * as unhandled. Both methods lock the instance, so rebuilding the chain never overlaps a dispatch.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.action.notification.NotificationCanceller;
import com.meizu.cloud.pushsdk.handler.intent.CancelNotificationHandler;
import com.meizu.cloud.pushsdk.handler.intent.MessageReportHandler;
import com.meizu.cloud.pushsdk.handler.notify.BaseHandler;
import com.meizu.cloud.pushsdk.handler.notify.NotificationClickHandler;
import com.meizu.cloud.pushsdk.handler.notify.NotificationMessageHandler;
import com.meizu.cloud.pushsdk.handler.notify.PushIdHandler;
import com.meizu.cloud.pushsdk.handler.notify.SwitchStateHandler;
import com.meizu.cloud.pushsdk.handler.notify.ThroughMessageHandler;
import com.meizu.cloud.pushsdk.handler.pending.NotifyArrivedHandler;
import com.meizu.cloud.pushsdk.handler.pending.PendingIntentQueue;
import com.meizu.cloud.pushsdk.handler.pending.ReportHandler;
import com.meizu.cloud.pushsdk.handler.response.AliasHandler;
import com.meizu.cloud.pushsdk.handler.response.MessageHandler;
import com.meizu.cloud.pushsdk.handler.response.RegisterHandler;
import com.meizu.cloud.pushsdk.handler.response.SwitchStatusHandler;
import com.meizu.cloud.pushsdk.handler.response.TagsHandler;
import com.meizu.cloud.pushsdk.handler.response.UnRegisterHandler;

import java.util.ArrayList;
import java.util.List;

// Hands each incoming push intent to the first handler of the chain that takes it.
public class PushCore {
    private static PushCore instance;

    private final Context context;
    private final List<BaseHandler> handlers = new ArrayList<>();
    private final PendingIntentQueue pendingIntentQueue;
    private final NotificationCanceller notificationCanceller;

    private PushCore(Context context) {
        // The application context is kept instead of the caller's, so a receiver's or service's
        // short-lived context is never held by the singleton.
        this.context = context.getApplicationContext();
        this.pendingIntentQueue = new PendingIntentQueue(this.context);
        this.notificationCanceller = new NotificationCanceller(this.context);
    }

    /**
     * Only the first caller's context builds the core; contexts passed on later calls are ignored.
     */
    public static synchronized PushCore getInstance(Context context) {
        if (instance == null) {
            instance = new PushCore(context);
        }
        return instance;
    }

    // The host app's callback; the chain is built with it.
    public synchronized void setHandlerCallback(HandlerCallback callback) {
        // Clearing first makes a second callback replace the chain instead of appending duplicates
        // that would claim intents ahead of the new handlers.
        handlers.clear();
        // List order is priority: an earlier handler gets the first look at every intent, so
        // reordering changes which handler wins when two could take the same intent.
        handlers.add(new MessageHandler(context, callback));
        handlers.add(new RegisterHandler(context, callback));
        handlers.add(new UnRegisterHandler(context, callback));
        handlers.add(new SwitchStatusHandler(context, callback));
        handlers.add(new TagsHandler(context, callback));
        handlers.add(new AliasHandler(context, callback));
        handlers.add(new MessageReportHandler(context, callback));
        handlers.add(new CancelNotificationHandler(context, callback));
        handlers.add(new NotifyArrivedHandler(context, callback));
        handlers.add(new ReportHandler(context, callback));
        handlers.add(new NotificationClickHandler(context, callback));
        handlers.add(new NotificationMessageHandler(context, callback));
        handlers.add(new PushIdHandler(context, callback));
        handlers.add(new SwitchStateHandler(context, callback));
        handlers.add(new ThroughMessageHandler(context, callback));
    }

    public synchronized boolean processMessage(Intent intent) {
        for (BaseHandler handler : handlers) {
            // Returns at the first taker; false means no handler claimed the intent or the chain
            // was empty.
            if (handler.sendMessage(intent)) {
                return true;
            }
        }
        return false;
    }

    public PendingIntentQueue getPendingIntentQueue() {
        return pendingIntentQueue;
    }

    public NotificationCanceller getNotificationCanceller() {
        return notificationCanceller;
    }
}
