/*
 * Takes raw push records from the protocol layer and routes each one to its destination.
 * handleRawMessage sends a receipt and splits the content into an appId line, an appKey line and a
 * body. It checks the appKey, then passes the body with its type code to handleMessage or to the
 * tag/alias handler. handleMessage parses a PushMessage and drops it on a package mismatch, a
 * silent flag, a MessageCache hit or a cancellation; otherwise it goes to location dispatch, the
 * action manager or deliver. deliver treats bgColor as two bits: one calls broadcastMessage for
 * the app, the other shows a notification. Every method is static and the class keeps no state of
 * its own.
 */
package cn.jpush.android.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.helper.IntentDispatcher;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.action2.ActionManager2;
import cn.jpush.android.location.LocationPushMessage;
import cn.jpush.android.notify.NotiCache;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.protocol.PacketEncoder;
import cn.jpush.android.protocol.RecordResponse;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.tagalias.TagAliasHelper;

import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 业务消息处理程序
 */
public class MessageHandler {

    /**
     * 广播消息处理：从广播收到的 intent 中解析出 CustomMessage
     *
     * @param intent 广播收到的 intent
     * @hide
     */
    public static CustomMessage parseCustomMessage(Intent intent) {
        // Stays null only if the very first intent read throws, for example on a null intent; once
        // the object exists, a later failure returns it partially filled.
        CustomMessage msg = null;
        try {
            String msgID = intent.getStringExtra(XorStringCodec._se_v1("").intern());
            msg = new CustomMessage();
            msg.messageId = msgID;
            msg.appId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
            msg.senderId = intent.getStringExtra(XorStringCodec._se_v1("").intern());
            String message = intent.getStringExtra(XorStringCodec._se_v1("").intern());
            // The message extra holds a JSON string; when it is absent, the four text fields keep
            // their defaults, and optString yields "" for each missing key.
            if (message != null) {
                JSONObject messageObj = new JSONObject(message);
                msg.message = messageObj.optString(XorStringCodec._se_v1("").intern(), "");
                msg.contentType = messageObj.optString(XorStringCodec._se_v1("").intern(),
                        "");
                msg.title = messageObj.optString(XorStringCodec._se_v1("").intern(), "");
                msg.extra = messageObj.optString(XorStringCodec._se_v1("").intern(), "");
            }
            // platform is read only when SDK_VERSION_CODE is at least 387; a missing extra gives
            // 0.
            if (JPushConstants.SDK_VERSION_CODE >= 387) {
                msg.platform = intent.getByteExtra(
                        XorStringCodec._se_v1("").intern(), (byte) 0);
            }
            // Caches a further extra under the message ID, and does so even when the message extra
            // was null.
            PushMessage.putCache(msgID, intent.getStringExtra(XorStringCodec._se_v1("").intern()));
        } catch (Throwable e) {
            // Any failure, including malformed JSON, is only logged with the exception message,
            // and the method still returns msg.
            Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        return msg;
    }

    /**
     * 从消息原文中解析位置消息
     * {@link cn.jpush.android.location.LocationPushMessage}
     * 请参考
     * {@link cn.jpush.android.location.ActionManager2}
     */
    private static LocationPushMessage parseNotification(PushMessage message) {
        try {
            // A payload that is not JSON, a missing nested object or a null parse result all end
            // in null, so handleMessage treats the message as a non-location one.
            JSONObject rawMessage = new JSONObject(message.msgPayload);
            JSONObject raw = rawMessage.optJSONObject(XorStringCodec._se_v1("").intern());
            LocationPushMessage locationNotification = LocationPushMessage
                    .parse(raw);
            if (locationNotification != null) {
                // Links the location message back to the PushMessage it came from.
                locationNotification.rule = message;
                return locationNotification;
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * 发送消息回执，并按返回码上报统计
     *
     * @param messageId  消息类型
     * @param proId      消息序列号
     * @param msgId      回执的 rid
     * @param messageStr 业务消息内容
     * @hide
     */
    private static void reportResult(Context context, int messageId,
                                     long proId, long msgId, String messageStr) {

        String tag = XorStringCodec._se_v1("").intern();

        // The type is cast to a byte, so a code above 127 wraps; for example 300 would be encoded
        // as 44.
        byte[] data = PacketEncoder.encodeFull(0, (byte) messageId, proId,
                messageStr);
        // The receipt goes out before messageStr is parsed, so it is sent even when the body is
        // not valid JSON.
        JCoreHelper.sendData(context, XorStringCodec._se_v1("").intern(), 4, 3, msgId, data);

        try {
            JSONObject msgIdObj = new JSONObject(messageStr);
            // optInt returns 0 for a missing or non-numeric field, and 0 matches neither
            // statistics branch below.
            int code = msgIdObj.optInt("");
            Logger.d("", tag + code);

            // Codes 1, 3 and 5 report stat 1108, and code 32 reports 1000 with type 4; any other
            // code is only logged.
            if (1 == code || 3 == code || 5 == code) {
                StatHelper.report(proId + "", 1108L,
                        context);
            } else if (32 == code) {
                StatHelper.reportWithType(context, proId + "", 1000L, 4);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 负责处理业务消息
     *
     * @param broadcastCode 广播码
     * @param message 业务消息
     * @param appId  AppID
     * @param appKey AppKey
     * @param serialNumber 消息序列号
     * @param msgFlags 非零时写入消息的 flagBits
     */
    public static void handleMessage(Context context, int broadcastCode, String message,
                                     String appId, String appKey,long serialNumber, byte msgFlags) {
        final String tag = XorStringCodec._se_v1("").intern();
        // appId和自己的不对，不处理。
        if (!appId.equals(context.getPackageName())) {
            Logger.e(tag, XorStringCodec._se_v1("").intern()
                    + appId + XorStringCodec._se_v1("").intern() + context.getPackageName());
            return;
        }
        Logger.d(tag, XorStringCodec._se_v1("").intern() + serialNumber);

        //此处解析协议数据
        PushMessage pushMessage = PushMessage.parseMessage(message, appId, appKey, serialNumber);

        // A payload that PushMessage.parseMessage cannot turn into a message ends handling
        // silently.
        if (pushMessage == null) {
            return ;
        }
        pushMessage.maxLimit = broadcastCode;

        //判断静默消息（不响应）
        if (isSilentMessage(broadcastCode, pushMessage)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + broadcastCode);
            return;
        }

        //进行消息缓存（不响应）
        if (MessageCache.add(context, new PushRecord(pushMessage))) {
            return ;
        }

        //取消检测
        if (NotiCache.checkCancelled(context, pushMessage.msgId,
                pushMessage.groupKey, broadcastCode)) {
            return ;
        }

        //msgFlags 非零时覆盖 pushMessage 中的 flagBits
        if (msgFlags != 0) {
            pushMessage.flagBits = msgFlags;
        }
        pushMessage.maxLimit = broadcastCode;

        //是否是位置消息
        LocationPushMessage locationNotification = parseNotification(pushMessage);
        // A location message needs non-empty text; without it, the message falls through to
        // routing by code.
        if (locationNotification != null
                && !TextUtils.isEmpty(locationNotification.text)) {
            //处理位置消息
            ActionManager2.getInstance().dispatchAction(locationNotification);
            return;
        }
        // Routing: 115 goes to the action manager; 103 is always forwarded; 104 is forwarded
        // unless the notification state is 1; everything else, including 104 with state 1, goes to
        // deliver.
        if(broadcastCode==115) {
            // processMessage receives the filled copy, but keyed by the original message's msgId.
            PushMessage pushMessage2 = PushMessage.fillFromJson(pushMessage);
            ActionManager2.getInstance().processMessage(context, pushMessage2, pushMessage.msgId);
        }else if (isSpecialAction(broadcastCode)
                && isNetworkDependent(broadcastCode, context)) {
            //特殊消息需要进行额外处理
            forwardToService(context, pushMessage, broadcastCode);
        } else {
            // 其余的是普通消息会进行处理
            deliver(context, pushMessage);
        }
    }

    /**
     * 发送消息给第三方
     *
     * @param context       上下文
     * @param pushMessage   收到的消息
     */
    public static void deliver(Context context, PushMessage pushMessage) {
        // Logs bgColor as it was before it is overwritten below.
        String msg = XorStringCodec._se_v1("").intern() + pushMessage.bgColor;
        final String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, msg);
        // bgColor becomes a bit set: disabled gives 2 (broadcast only), enabled with msgType 4
        // gives 3 (both), any other enabled message gives 1 (notification only). For example, 3 &
        // 2 and 3 & 1 are both non-zero, so the app broadcast runs first and the notification
        // follows.
        pushMessage.bgColor =
                pushMessage.enabled ?
                        (pushMessage.msgType == 4 ? 3 : 1) : 2;
        //交给应用处理
        if ((pushMessage.bgColor & 2) != 0) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            // The broadcast is skipped, with a warning, when imageUrl2 and inAppExtras are both
            // empty.
            if (TextUtils.isEmpty(pushMessage.imageUrl2)
                    && TextUtils.isEmpty(pushMessage.inAppExtras)) {
                Logger.ww(tag, XorStringCodec._se_v1("").intern());
            } else {
                //给第三方发广播
                broadcastMessage(context, pushMessage);
            }
        }
        //由 SDK 展示通知
        if ((pushMessage.bgColor & 1) != 0) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());

            //查看是否被禁止
            if (PrefsCache.checkStatus(context)) {
                Logger.i(tag, XorStringCodec._se_v1("").intern());
                return;
            }

            // parse runs before the permission check, so it happens even when the notification is
            // then refused.
            pushMessage.parse(context);
            //检查权限
            if (! NotificationUtils.isNotificationAllowed(context)) {
                // When notifications are not allowed, stat 986 is reported and nothing is shown.
                StatHelper.report(pushMessage.msgId,
                        986L,context);
                Logger.ii(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            // The msgId is recorded in NotiCache before NotificationUtils builds the notification.
            NotiCache.addShown(context, pushMessage.msgId);
            NotificationUtils.processMessage(context, pushMessage);
        }
    }

    /**
     * 将消息交给action处理
     *
     * @param context 上文
     * @param pushMessage  消息
     * @param broadcastCode 消息携带的标签
     */
    private static void forwardToService(Context context, PushMessage pushMessage, int broadcastCode) {
        // The result of applyConfig decides the branch: null only logs an error together with the
        // original message.
        PushMessage pushMessage2 = PushMessage.applyConfig(context, pushMessage);

        String action = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        if (pushMessage2 != null) {
            //发送给ActionDispatcher
            Logger.dd(tag, action  + broadcastCode + XorStringCodec._se_v1("").intern() );
            // The broadcast code is stored in both maxLimit and height of the configured copy.
            pushMessage2.maxLimit = broadcastCode;
            pushMessage2.height = broadcastCode;
            ActionManager2.getInstance().processMessage(context, pushMessage, pushMessage.msgId);
        } else {
            Logger.ee(tag, action  + broadcastCode
                    + XorStringCodec._se_v1("").intern() + pushMessage);
        }
    }

    /**
     * 处理原始消息
     * @hide
     */

    public static void handleRawMessage(Context context, RecordResponse response) {
        final String unknownPrefix = XorStringCodec._se_v1("").intern();
        final String mismatchPrefix = XorStringCodec._se_v1("").intern();
        final String contentPrefix = XorStringCodec._se_v1("").intern();

        // The parsed body feeds both the receipt and the log lines; reportResult runs before appId
        // and appKey are validated, so rejected records are still acknowledged.
        String messageText = PushMessage.parseJsonBody(response.getText());
        reportResult(context, response.getType(), response.getSequence(),
                response.getRid(), messageText);

        //开始解析数据
        long proId = response.getSequence();
        int messageId = response.getType();
        String content = response.getText();


        String msg = XorStringCodec._se_v1("").intern() + messageId + XorStringCodec._se_v1("").intern()
                + proId + XorStringCodec._se_v1("").intern() + messageText;
        final String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, msg);
        Logger.v(tag, XorStringCodec._se_v1("").intern() + content);
        // getBytes uses the platform default charset, so this logs a byte count, which differs
        // from the character count for multi-byte text.
        Logger.d(tag, XorStringCodec._se_v1("").intern() + content.getBytes().length);

        LineNumberReader reader = new LineNumberReader(new StringReader(content));
        try {
            // The content layout is appId on the first line, appKey on the second, then the body;
            // readLine returns null when a line is missing.
            String appId = reader.readLine();
            String appKey = reader.readLine();
            if (appId == null) {
                Logger.e(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            if (appKey == null) {
                Logger.e(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            // The offset assumes each of the two lines ends with a one-character terminator. For
            // example, appId "a.b" (3) and appKey "k1" (2) give len 5, and index 7 skips
            // "a.b\nk1\n".
            int len = appId.length() + appKey.length();
            // The body must have at least two characters: with len 5, content needs 9 or more
            // characters, and substring(7) is then at least 2 long.
            if(content.length()>len+3){
                int index = len + 2;
                //text是去除了包名和AppKey后的消息内容
                String text = content.substring(index);
                // The key is checked against the stored AppKey only after the length check, so
                // short records are logged as such without a key comparison.
                if (!appKey.equals(JCoreHelper.getAppKey(context))) {
                    Logger.e(tag, mismatchPrefix + appKey
                            + XorStringCodec._se_v1("").intern() + JCoreHelper.getAppKey(context));
                    return;
                }
                Logger.v(tag, contentPrefix + appId + XorStringCodec._se_v1("").intern() + appKey + XorStringCodec._se_v1("").intern()
                        + text + XorStringCodec._se_v1("").intern() + text.length());

                // Types 0, 2, 100, 101, 103, 104 and 115 all go to handleMessage with flags 0;
                // type 20 goes to tag/alias handling; any other type is only logged.
                if (messageId == 2 || messageId == 0) {
                    handleMessage(context, messageId, text, appId, appKey,
                            proId, (byte) 0);
                }else if (messageId == 20){
                    //标签/别名消息
                    TagAliasHelper.dispatchAction(context,text,0,-1L,-1);
                }else if (messageId == 115){  //ACTION 消息
                    handleMessage(context, messageId, text, appId, appKey,
                            proId, (byte) 0);
                }else if (messageId == 100 || messageId == 101
                        || messageId == 103 || messageId == 104){
                    handleMessage(context, messageId, text, appId, appKey,
                            proId, (byte) 0);
                }
                else {
                    Logger.d(tag, unknownPrefix + messageId);
                }
            }else{
                Logger.d(tag, XorStringCodec._se_v1("").intern());
            }

        } catch (Throwable e) {
            // Any exception during reading, key checking or dispatch is caught and logged here, so
            // handling simply stops.
            Logger.e(tag, XorStringCodec._se_v1("").intern(),e);
        }
    }

    //是否是特殊的消息（104 或 103）
    private static boolean isSpecialAction(int broadcastCode) {
        // Only 103 and 104 count as special; handleMessage also needs isNetworkDependent to agree
        // before it forwards.
        if (broadcastCode == 104 || broadcastCode == 103) {
            return true;
        }
        return false;
    }

    //104 时依据通知状态决定，103 总是转发
    private static boolean isNetworkDependent(int broadcastCode, Context context) {
        if (broadcastCode == 104) {
            // For 104, a notification state of 1 gives false, which sends the message to deliver;
            // any other state forwards it.
            return 1 == NotificationUtils.getNotificationEnabledState(context) ?
                    false : true;
        }
        if (broadcastCode == 103) {
            return true;
        }
        return false;
    }

    //是否是静默消息
    public static boolean isSilentMessage(int broadcastCode, PushMessage pushMessage) {
        String isSilent = "";
        if (pushMessage == null) {
            // A null message or a non-zero code is never silent, and this check runs before any
            // JSON parsing.
            return false;
        }
        if (broadcastCode != 0) {
            return false;
        }
        try {
            // If the payload is not JSON or lacks the nested object, isSilent keeps its initial
            // value for the comparison below.
            JSONObject rawMsg = new JSONObject(pushMessage.msgPayload);
            JSONObject extras = rawMsg.optJSONObject(XorStringCodec._se_v1("").intern());
            if (extras != null) {
                isSilent = extras.optString(XorStringCodec._se_v1("").intern(), "");
            }
        } catch (Throwable e) {
        }
        return (TextUtils.equals(isSilent, XorStringCodec._se_v1("").intern()));
    }

    //消息发送给第三方
    //第三方可以通过 MessageReceiver 收到此消息
    public static void broadcastMessage(Context context, PushMessage pushMessage) {

        final String action = XorStringCodec._se_v1("").intern();
        final String tag = XorStringCodec._se_v1("").intern();
        final String logPrefix = XorStringCodec._se_v1("").intern();

        try {
            // 获取MessageReceiver的路径。
            String receiverName = JPushConstants.getMessageReceiverClass(context);

            if (!TextUtils.isEmpty(receiverName)) {
                // 构建和receiverClassName同一个应用中的一个对象以获取其class
                Intent broadcastIntent = new Intent(context, Class.forName(receiverName));
                broadcastIntent.setAction(ActionUtil.buildPackageKey(context,
                        XorStringCodec._se_v1("").intern()));
                broadcastIntent.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.msgPayload);
                broadcastIntent.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.msgId);
                broadcastIntent.putExtra(XorStringCodec._se_v1("").intern(),pushMessage.appId);
                broadcastIntent.putExtra(XorStringCodec._se_v1("").intern(),pushMessage.appKey);
                broadcastIntent.putExtra(XorStringCodec._se_v1("").intern(),pushMessage.flagBits);
                broadcastIntent.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.label);
                // A registered receiver object gets a CustomMessage rebuilt by parseCustomMessage
                // from this same intent, so the extras written here must use the keys read there;
                // in this case the intent itself is never dispatched.
                if (JPushConstants.getPushMessageReceiver(context) != null) {
                    JPushConstants.getPushMessageReceiver(
                            context)
                            .onMessage(context, parseCustomMessage(broadcastIntent));
                } else {
                    IntentDispatcher.dispatch(context, broadcastIntent);
                }
            } else {
                // 发出广播，发送给SDK引入的客户包的某个类（通过manifest引入的）。
                Logger.dd(tag, XorStringCodec._se_v1("").intern());
                // The fallback intent is limited by an appId category and the app's own package,
                // and it requires a permission formatted from action and appId.
                Intent intentMessage = new Intent(XorStringCodec._se_v1("").intern());
                intentMessage.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.appKey);
                intentMessage.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.imageUrl2);
                intentMessage.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.dataToken);
                intentMessage.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.actionUrl);
                intentMessage.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.inAppExtras);
                intentMessage.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.msgId);
                // flagBits is added only when SDK_VERSION_CODE is at least 387, the same condition
                // under which parseCustomMessage reads platform.
                if (JPushConstants.SDK_VERSION_CODE >=387) {
                    intentMessage.putExtra(XorStringCodec._se_v1("").intern(), pushMessage.flagBits);
                }
                intentMessage.addCategory(pushMessage.appId);   //pkgName
                intentMessage.setPackage(context.getPackageName());
                context.sendBroadcast(intentMessage, String.format(Locale.ENGLISH,
                        action, pushMessage.appId));
                Logger.i(tag, logPrefix + String.format(Locale.ENGLISH,
                        action, pushMessage.appId));
            }


            // Stat 1106 is reported after either path, together with the platform when flagBits is
            // non-zero; an exception earlier in the method skips it.
            if(pushMessage.flagBits!=0){
                StatHelper.reportWithPlatform(pushMessage.msgId, "",
                        pushMessage.flagBits, 1106L,
                        context);
            }else{
                StatHelper.report(pushMessage.msgId, 1106L, context);
            }

        } catch (Throwable e) {
            Logger.e(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }
}
