/*
 * Routes incoming push payloads to a handler chosen by an action code. dispatch parses a JSON
 * string into a PushMessage and stops early, only logging, when the context, the text, the parsed
 * message or its msgId is missing. It then stamps the caller's flags and event type onto the
 * message and either handles it (action 0), reports it shown (1) or reports it clicked (2).
 * dispatchById instead parses the anchor text into a PushMessage.Entry and acts only for action 3.
 * Both the action 0 and action 3 paths end by passing the id to NotiCache.saveCancelled as a
 * one-element list.
 */
package cn.jpush.android.dispatch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.notify.NotiCache;
import cn.jpush.android.notify.NotificationUtils;

import java.util.LinkedList;
import java.util.List;

public class PushDispatcher {
    /**
     * Public and static, so shared by all callers; none of the methods here read or change it.
     */
    public static int requestCount;

    /**
     * 创建Push消息.
     */
    public static PushMessage createMessage(Context context, String jsonString, String anchor) {
        return PushMessage.parseMessage(context, jsonString, anchor);
    }

    /**
     * Serializes the entry to JSON, puts it in an otherwise empty Intent's extra and passes it to
     * dispatchAction with no PushMessage; dispatchById has already rejected a null entry or empty
     * key.
     */
    private static void sendMessageIntent(Context context, PushMessage.Entry entry) {
        Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        Intent intent = new Intent();
        String jsonString = entry.toJson().toString();
        intent.putExtra(XorStringCodec._se_v1("").intern(), jsonString);
        NotificationUtils.dispatchAction(context, XorStringCodec._se_v1("").intern(), null, intent);
    }

    /**
     * 启动Push消息对应的Activity.
     */
    private static void launchMessage(Context context, PushMessage message) {
        String tag = XorStringCodec._se_v1("").intern();
        Intent launchIntent = null;
        // An anchorIndex of 2 selects the pop-window intent; every other value builds the generic
        // push intent.
        if (2 == message.anchorIndex) {
            launchIntent = NotificationUtils.buildPopWinIntent(context, tag, message);
        }
        else {
            launchIntent = NotificationUtils.createPushIntent(context, tag, message);
        }
        // Either builder may return null, and then no activity is started.
        if (null != launchIntent) {
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(launchIntent);
        }
    }

    private static void reportShown(Context context, PushMessage pushMessage, String anchorStr, int anchorInt) {
        Logger.v("", XorStringCodec._se_v1("").intern());
        NotificationUtils.dispatchAction(context, "", pushMessage, (Intent) null);
        // 1018 is the event code sent for a shown message, using the flagBits that dispatch
        // stored.
        StatHelper.reportEvent(pushMessage.msgId, anchorStr, pushMessage.flagBits, 1018L, context);
    }

    public static void dispatch(Context context, String jsonString, String anchor, int eventType, byte flags, int actionType) {
        String tag = XorStringCodec._se_v1("").intern();
        if (null == context) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        else if (TextUtils.isEmpty(jsonString)) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        Logger.v(tag, XorStringCodec._se_v1("").intern() + jsonString);
        PushMessage message = createMessage(context, jsonString, anchor);
        Logger.v(tag, XorStringCodec._se_v1("").intern() + message);
        if (null == message) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        else if (TextUtils.isEmpty(message.msgId)) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        // These assignments replace whatever parsing produced, so handlers and reported events
        // carry the caller's flags and event type.
        message.flagBits = flags;
        message.alpha = eventType;

        // Any actionType other than 0, 1 or 2 leaves the parsed message unused.
        switch (actionType) {
            case 0:
                handleAction(context, message, anchor, eventType);
                // The id is recorded only after handleAction has run.
                List<String> ids = new LinkedList<String>();
                String msgId = message.msgId;
                ids.add(msgId);
                NotiCache.saveCancelled(context, ids, 1);
                break;
            case 1:
                reportShown(context, message, anchor, eventType);
                break;
            case 2:
                reportClicked(context, message, anchor, eventType);
                break;
        }
    }

    private static void reportClicked(Context context, PushMessage pushMessage, String anchorStr, int anchorInt) {
        Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        // When called from dispatch, anchorInt equals the eventType already stored in alpha, so
        // the value stays the same.
        pushMessage.alpha = anchorInt;

        NotificationUtils.dispatchAction(context, "", pushMessage, (Intent) null);
        // 1060 is the event code sent for a clicked message.
        StatHelper.reportEvent(pushMessage.msgId, anchorStr, pushMessage.flagBits, 1060L, context);
    }

    public static void dispatchById(Context context, String anchor, String messageId, int eventType, byte flags, int actionType) {
        String tag = XorStringCodec._se_v1("").intern();
        if (null == context) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        else if (TextUtils.isEmpty(anchor)) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        Logger.v(tag, XorStringCodec._se_v1("").intern() + anchor);
        // The anchor string itself is parsed here, and the entry's key serves as the id;
        // messageId, eventType and flags are not used.
        PushMessage.Entry message = PushMessage.Entry.fromString(anchor);
        Logger.v(tag, XorStringCodec._se_v1("").intern() + message);
        if (null == message) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        else if (TextUtils.isEmpty(message.key)) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return;
        }

        // Only action 3 does anything; a valid entry with any other code is parsed and then
        // dropped.
        if (actionType == 3) {
            sendMessageIntent(context, message);
            List<String> ids = new LinkedList<String>();
            String msgId = message.key;
            ids.add(msgId);
            NotiCache.saveCancelled(context, ids, 1);
        }
    }

    private static void handleAction(Context context, PushMessage message, String anchor, int action) {
        Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        // A message that is not dirty goes to dispatchAction. A dirty one launches an activity
        // only when flagBits is exactly 0x08, for example a flags byte of 8 passed to dispatch.
        // Other dirty messages do nothing here, yet dispatch still records their id.
        if (message.isDirty == false) {
            NotificationUtils.dispatchAction(context, XorStringCodec._se_v1("").intern(), message, (Intent) null);
        }
        else if (message.flagBits == 0x08) {
            launchMessage(context, message);
        }
    }
}
