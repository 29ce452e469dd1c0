package cn.jpush.android.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.data.MessageHandler;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.tagalias.TagAliasManager;

import org.json.JSONObject;

// Hands messages and notification events to the app: as broadcasts kept inside the app's package
// (for receivers of the older form), or as callbacks of the app's JPushMessageReceiver.
public class AppMessageDispatcher {
    private static final AppMessageDispatcher INSTANCE = new AppMessageDispatcher();

    public static AppMessageDispatcher getInstance() {
        return INSTANCE;
    }

    // A custom message as a broadcast: the fields that MessageHandler.parseCustomMessage reads.
    public static void sendCustomMessage(Context context, CustomMessage message) {
        if (context == null || message == null) {
            return;
        }
        try {
            Intent intent = new Intent(XorStringCodec._se_v1("").intern());
            intent.putExtra(XorStringCodec._se_v1("").intern(), message.messageId);
            intent.putExtra(XorStringCodec._se_v1("").intern(), message.appId);
            intent.putExtra(XorStringCodec._se_v1("").intern(), message.senderId);
            JSONObject body = new JSONObject();
            body.put(XorStringCodec._se_v1("").intern(), message.message);
            body.put(XorStringCodec._se_v1("").intern(), message.contentType);
            body.put(XorStringCodec._se_v1("").intern(), message.title);
            body.put(XorStringCodec._se_v1("").intern(), message.extra);
            intent.putExtra(XorStringCodec._se_v1("").intern(), body.toString());
            intent.putExtra(XorStringCodec._se_v1("").intern(), message.platform);
            intent.addCategory(context.getPackageName());
            IntentDispatcher.dispatch(context, intent);
        } catch (Throwable t) {
            Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.getMessage());
        }
    }

    // A notification event (arrived, opened, in-app shown or clicked) as a broadcast with the event's action.
    public static void sendNotificationEvent(Context context, NotificationMessage message, String action) {
        if (context == null || message == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(XorStringCodec._se_v1("").intern(), message.msgId);
        intent.putExtra(XorStringCodec._se_v1("").intern(), message.notificationId);
        intent.putExtra(XorStringCodec._se_v1("").intern(), message.notificationTitle);
        intent.putExtra(XorStringCodec._se_v1("").intern(), message.notificationContent);
        intent.putExtra(XorStringCodec._se_v1("").intern(), message.notificationExtras);
        intent.addCategory(context.getPackageName());
        IntentDispatcher.dispatch(context, intent);
    }

    // A button of a notification as a broadcast inside the app.
    public static void sendNotificationButton(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Intent copy = new Intent(intent);
        copy.setComponent(null);
        copy.addCategory(context.getPackageName());
        IntentDispatcher.dispatch(context, copy);
    }

    // An intent that reached the app's receiver, turned into its callback: a tag/alias answer of the newer
    // form (its action, a pending call), a notification event when the intent carries a notification
    // message, else a custom message.
    public void deliverToReceiver(Context context, JPushMessageReceiver receiver, Intent intent) {
        if (context == null || receiver == null || intent == null) {
            return;
        }
        if (XorStringCodec._se_v1("").intern().equals(intent.getAction())) {
            JPushMessage answer = TagAliasManager.getInstance().buildMessage(context, intent);
            if (answer != null) {
                receiver.onTagAliasResult(context, answer);
                return;
            }
        }
        PushMessage message = NotificationUtils.parseMessageFromIntent(context, intent);
        if (message == null) {
            CustomMessage customMessage = MessageHandler.parseCustomMessage(intent);
            if (customMessage != null && !TextUtils.isEmpty(customMessage.messageId)) {
                receiver.onMessage(context, customMessage);
            }
            return;
        }
        NotificationMessage notificationMessage = message.toNotificationMessage();
        if (XorStringCodec._se_v1("").intern().equals(intent.getAction())) {
            receiver.onNotifyMessageOpened(context, notificationMessage);
        } else {
            receiver.onNotifyMessageArrived(context, notificationMessage);
        }
    }
}
