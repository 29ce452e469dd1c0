/*
 * Routes push-service work through one singleton BaseAction whose static SparseArray maps protocol
 * message types to handler actions; dispatchPacket looks up the handler for each incoming packet,
 * records when it arrived and reschedules the heartbeat. Static entry points handle service-start
 * and guard-start intents, broadcasts, and host commands carried in a Bundle. handleCommand turns
 * the bundle's action string into an index, then runs one branch that updates PushGlobals or
 * PushServiceManager, or builds a JSON DataPacket, stores it in MessageStore and sends it over
 * CoreContext's connection. Almost all shared state lives in PushGlobals static fields, and most
 * outgoing requests first check that PushGlobals.cidValue is set. handle() reacts to connect and
 * disconnect events, and reportDeviceInfo sends a rate-limited device report on a ThreadPool
 * worker.
 */
package com.igexin.push.core.a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.assist.sdk.AssistPushManager;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.core.action.ClientInfoAction;
import com.igexin.push.core.action.HeartbeatAction;
import com.igexin.push.core.action.LoginAction;
import com.igexin.push.core.action.PushStarter;
import com.igexin.push.core.action.StatusChangeAction;
import com.igexin.push.core.bean.PushMessage;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.HostResultSender;
import com.igexin.push.core.HostSettings;
import com.igexin.push.protocol.BasePacket;
import com.igexin.push.protocol.DataPacket;
import com.igexin.push.core.task.BaseAction;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.util.PushEnvironment;
import com.igexin.push.util.SmartFenceLabels;
import com.igexin.push.util.FileCache;
import com.igexin.push.util.StoragePermission;
import com.igexin.push.core.ActionManager2;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.protocol.StatusPacket;
import com.igexin.push.protocol.ClientInfoMessage;
import com.igexin.sdk.main.FeedbackImpl;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton dispatcher that is itself a BaseAction, so it can be handed packets and events like
 * any other action. The static helpers need no instance, but dispatchPacket, handle and
 * reportDeviceInfo run on the object returned by getInstance, whose constructor also fills the
 * static handler table.
 */
public class b_2 extends BaseAction {

    /**
     * Handler table keyed by BasePacket.messageType. It is static but only filled by the private
     * constructor, so it stays null until getInstance has run once; dispatchPacket is an instance
     * method and therefore always sees it filled.
     */
    private static SparseArray<BaseAction> actions;

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-built instance.
     */
    private static volatile b_2 instance;

    private static final String EMPTY = "";

    /**
     * Builds a fresh table on each construction. SparseArray.put replaces any earlier entry with
     * the same key, so if two of the type constants below share a value, the handler registered
     * later wins.
     */
    private b_2() {
        actions = new SparseArray<BaseAction>();
        actions.put(com.igexin.push.connect.protocol.HeartbeatMessage.TYPE, new HeartbeatAction());
        actions.put(StatusPacket.DEFAULT_TYPE, new PushStarter());
        // Registered under the literal type 37 and again under StatusEvent.TYPE below, each time
        // with its own StatusChangeAction instance, so both message types reach the same kind of
        // handler.
        actions.put(37, new StatusChangeAction());
        actions.put(ClientInfoMessage.TYPE, new ClientInfoAction());
        actions.put(com.igexin.push.protocol.LoginEvent.TYPE, new LoginAction());
        actions.put(com.igexin.push.protocol.PushMessage.TYPE, new com.igexin.push.core.action.PushMessageAction());
        actions.put(com.igexin.push.protocol.StatusEvent.TYPE, new StatusChangeAction());
    }

    /**
     * Delegates straight to the ServiceManager singleton; nothing is cached here.
     */
    public static Class getServiceClass(Context context) {
        return ServiceManager.getInstance().getServiceClass(context);
    }

    /**
     * Joins first, a separator produced by XorStringCodec and second, in that order.
     * StringBuilder.append turns a null argument into the text "null" instead of failing.
     */
    public static String a(String first, String second) {
        return (new StringBuilder()).append(first).append(XorStringCodec._se_v1("").intern()).append(second).toString();
    }

    /**
     * Normal start path, the counterpart of handleGuardStart. It clears CoreContext.startFlag (the
     * guard path sets it to true), records where the start came from, re-sends the online state if
     * a login already exists, and then keeps the service-name backup file in step with the
     * currently configured service name.
     */
    public static void handleStart(Intent intent) {
        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        if (intent == null) {
            return;
        }
        // The returned instance is discarded; the call is made only so the holder exists before
        // the static start flag is written.
        CoreContext.Holder.getInstance();
        CoreContext.startFlag = false;
        String extraKey = XorStringCodec._se_v1("").intern();
        String extraValue;
        // A missing extra is stored as an empty string rather than null, so later readers of
        // startSource get a non-null value on this path.
        if (intent.hasExtra(extraKey)) {
            extraValue = intent.getStringExtra(extraKey);
        } else {
            extraValue = "";
        }
        PushGlobals.startSource = extraValue;
        // Reset first so serviceStarted ends up true only when an online state was actually sent
        // in this call; if not logged in, it stays false.
        PushGlobals.serviceStarted = false;
        if (PushGlobals.loggedIn) {
            HostResultSender.getInstance().sendOnlineState();
            PushGlobals.serviceStarted = true;
        }
        // The backup is touched only when storage is writable and a backup path is known. A
        // non-default service name is encoded with Codec and written over the file; the default
        // name instead deletes any existing backup, and the path is logged only when that delete
        // succeeds.
        if (StoragePermission.canWrite(PushGlobals.appContext) && FileCache.backupFilePath != null) {
            String storedValue = ServiceManager.getServiceName(PushGlobals.appContext);
            if (!com.igexin.push.core.PushUtils.defaultServiceName.equals(storedValue)) {
                // String.getBytes() uses the platform default charset, so the bytes written depend
                // on that charset; a null result from the encoder skips the write.
                byte backupBytes[] = com.igexin.core.security.Codec.encode(storedValue.getBytes());
                if (backupBytes != null && FileCache.canUseStorage()) {
                    FileCache.writeBytes(backupBytes, FileCache.backupFilePath);
                }
            } else if (FileCache.canUseStorage() && (new File(FileCache.backupFilePath)).delete()) {
                String message = new StringBuilder(XorStringCodec._se_v1("").intern()).append(FileCache.backupFilePath).append(XorStringCodec._se_v1("").intern()).toString();
                com.igexin.log.core.PushLogger.filelogFormatted(message, new Object[0]);
            }
        }
    }

    /**
     * Executes one host command from a Bundle. The bundle's action string picks an index, and the
     * index picks a branch; the whole body sits in a catch of Throwable, so a null bundle or any
     * failure inside a branch is only logged and the method returns normally.
     */
    public static void handleCommand(Bundle bundle) {
        String separator = XorStringCodec._se_v1("").intern();
        String payloadKey = XorStringCodec._se_v1("").intern();
        String valueKey = XorStringCodec._se_v1("").intern();
        String actionKey = XorStringCodec._se_v1("").intern();
        try {
            // Runs before the bundle is read, so the dispatcher is initialised even for commands
            // that turn out to be empty or unknown.
            HostSettings.initDispatcher();
            String action = bundle.getString(actionKey);
            com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder()).append(XorStringCodec._se_v1("").intern()).append(action).toString(), new Object[0]);
            // A null or empty action does nothing beyond the log line above.
            if (!TextUtils.isEmpty(action)) {
                // Stays -1 when no hash case matches or when a matching hash belongs to a
                // different string; -1 reaches the default branch below and the method returns.
                byte index = -1;
                // Two-step lookup: the hashCode narrows the choice to one case, and equals
                // confirms the exact text, so two strings that share a hash cannot trigger the
                // wrong branch. Each confirmed string maps to one index from 0 to 22.
                switch (action.hashCode()) {
                    default:
                        break;

                    case 1841202202:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 5;
                        }
                        break;

                    case 495464132:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 1;
                        }
                        break;

                    case -905799720:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 0;
                        }
                        break;

                    case -12797509:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 20;
                        }
                        break;

                    case -850755092:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 6;
                        }
                        break;

                    case 329771905:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 19;
                        }
                        break;

                    case 691453791:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 2;
                        }
                        break;

                    case 1809534414:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 22;
                        }
                        break;

                    case -889524838:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 8;
                        }
                        break;

                    case -344351336:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 9;
                        }
                        break;

                    case -1092138459:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 12;
                        }
                        break;

                    case -957964269:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 7;
                        }
                        break;

                    case -1166665294:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 17;
                        }
                        break;

                    case 556182983:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 15;
                        }
                        break;

                    case 539767084:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 4;
                        }
                        break;

                    case -908867308:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 10;
                        }
                        break;

                    case -1673882831:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 11;
                        }
                        break;

                    case -159289499:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 13;
                        }
                        break;

                    case 999002527:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 3;
                        }
                        break;

                    case -479268212:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 14;
                        }
                        break;

                    case -101965284:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 21;
                        }
                        break;

                    case -1411528570:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 16;
                        }
                        break;

                    case -1710807787:
                        if (action.equals(XorStringCodec._se_v1("").intern())) {
                            index = 18;
                        }
                        break;
                }
                // These keys and formats are decoded on every command, including those whose
                // branch never reads them; branches below reuse them as JSON field names and
                // bundle keys.
                String datePattern = XorStringCodec._se_v1("").intern();
                String stateKey = XorStringCodec._se_v1("").intern();
                String nameKey = XorStringCodec._se_v1("").intern();
                String sendIdPrefix = XorStringCodec._se_v1("").intern();
                String appIdKey = XorStringCodec._se_v1("").intern();
                String idKey = XorStringCodec._se_v1("").intern();
                String timeKey = XorStringCodec._se_v1("").intern();
                String logSuffix = XorStringCodec._se_v1("").intern();
                String taskIdKey = XorStringCodec._se_v1("").intern();
                String requestKey = XorStringCodec._se_v1("").intern();
                String numberKey = XorStringCodec._se_v1("").intern();
                // Branches that end in break, rather than return, fall out of the switch and then
                // out of the try, so the method still ends with no further work.
                switch (index) {
                    default:
                        return;

                    // Runs only when PushConfig2.flagk is set. With no client id, it logs through
                    // MessengerServer and reports back through HostResultSender without sending
                    // anything; otherwise it builds a JSON request, stores it and sends it.
                    case 0: {
                        if (com.igexin.push.config.PushConfig2.flagk) {
                            String value = bundle.getString(valueKey);
                            String request = bundle.getString(requestKey);
                            if (TextUtils.isEmpty(PushGlobals.cidValue)) {
                                com.igexin.log.messaging.MessengerServer.getInstance().write((new StringBuilder(XorStringCodec._se_v1("").intern())).append(value).append(logSuffix).toString());
                                HostResultSender.getInstance().a(request, XorStringCodec._se_v1("").intern());
                            } else {
                                try {
                                    // One timestamp serves as the JSON time field, the stored
                                    // record's time and, while logged in, its sent time, so all
                                    // three agree.
                                    long now = System.currentTimeMillis();
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put(actionKey, XorStringCodec._se_v1("").intern());
                                        json.put(timeKey, String.valueOf(now));
                                        json.put(idKey, PushGlobals.cidValue);
                                        json.put(appIdKey, PushGlobals.appId);
                                        // The value is URL-encoded with a charset named by
                                        // XorStringCodec. A null value throws here; the inner
                                        // catch only logs, and the replaceAll call below then
                                        // throws too, so the outer catch logs again and returns.
                                        json.put(valueKey, URLEncoder.encode(value, XorStringCodec._se_v1("").intern()));
                                        json.put(requestKey, request);
                                    } catch (Exception exception) {
                                        com.igexin.log.core.PushLogger.logException(exception);
                                    }
                                    PushGlobals.lastMessage = value.replaceAll(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                                    String message = json.toString();
                                    // The stored record carries the send time only while logged
                                    // in; otherwise it is stored with 0 there.
                                    long sentTime = 0L;
                                    if (PushGlobals.loggedIn) {
                                        sentTime = now;
                                    }
                                    // Stored before sending, so the request stays in MessageStore
                                    // even if sendRequest fails; resendPendingMessage later scans
                                    // that store and resends records that are at least 20 seconds
                                    // old.
                                    com.igexin.push.core.storage.MessageStore.getInstance().addMessage(new PushMessage(now, message, (byte) 2, sentTime));
                                    DataPacket packet = new DataPacket();
                                    // Every DataPacket built in this class uses flags 128.
                                    packet.flags = 128;
                                    packet.key = XorStringCodec._se_v1("").intern();
                                    packet.payload = message;
                                    // Each request in this class is addressed with a codec prefix
                                    // followed by the client id; here the prefix is the shared
                                    // sendIdPrefix.
                                    String target = (new StringBuilder(sendIdPrefix)).append(PushGlobals.cidValue).toString();
                                    CoreContext.Holder.getInstance().connection.sendRequest(target, packet, false);
                                    com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                    return;
                                } catch (Exception exception) {
                                    com.igexin.log.core.PushLogger.logException(exception);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                    // Gated by flagl. Missing begin or duration values read as 0, and the same
                    // pair goes to HostSettings and then to AssistPushManager, so both keep
                    // identical silent-time settings.
                    case 1: {
                        if (com.igexin.push.config.PushConfig2.flagl) {
                            int silentBegin = bundle.getInt(XorStringCodec._se_v1("").intern(), 0);
                            int silentDuration = bundle.getInt(XorStringCodec._se_v1("").intern(), 0);
                            HostSettings.setSilentTime(silentBegin, silentDuration);
                            AssistPushManager.getInstance().setSilentTime(PushGlobals.appContext, silentBegin, silentDuration);
                            return;
                        }
                        break;
                    }
                    // Gated by flagj. Unlike the other branches, only a null client id stops it;
                    // an empty id still sends. The raw bytes travel as the packet's extraData, and
                    // a Base64 copy goes into the stored JSON.
                    case 2: {
                        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                        if (com.igexin.push.config.PushConfig2.flagj) {
                            String taskId = bundle.getString(taskIdKey);
                            byte payload[] = bundle.getByteArray(payloadKey);
                            com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(taskId).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
                            if (PushGlobals.cidValue == null) {
                                break;
                            }
                            JSONObject json = new JSONObject();
                            long now = System.currentTimeMillis();
                            try {
                                json.put(actionKey, XorStringCodec._se_v1("").intern());
                                json.put(timeKey, String.valueOf(now));
                                json.put(idKey, PushGlobals.cidValue);
                                json.put(appIdKey, PushGlobals.appId);
                                json.put(taskIdKey, taskId);
                                // Base64 flag 0 is DEFAULT, which wraps lines. A null byte array
                                // throws, and the catch of Throwable below logs it and returns.
                                json.put(payloadKey, Base64.encodeToString(payload, 0));
                                String message = json.toString();
                                // Stored as type 6 with the sent time already set to now, whatever
                                // the login state, unlike the request in index 0.
                                com.igexin.push.core.storage.MessageStore.getInstance().addMessage(new PushMessage(now, message, (byte) 6, now));
                                DataPacket packet = new DataPacket();
                                packet.flags = 128;
                                // The cast keeps only the low 32 bits of the millisecond clock.
                                // For example, 1,700,000,000,000 becomes -807,049,216.
                                packet.sequence = (int) now;
                                packet.key = PushGlobals.cidValue;
                                packet.payload = message;
                                // resendPendingMessage decodes the stored Base64 field back into
                                // extraData, so a resent packet carries the same bytes.
                                packet.extraData = payload;
                                packet.label = PushGlobals.cidValue;
                                String target = (new StringBuilder(sendIdPrefix)).append(PushGlobals.cidValue).toString();
                                CoreContext.Holder.getInstance().connection.sendRequest(target, packet, false);
                                // The extra log line with the whole JSON is written only for task
                                // ids that start with a codec-supplied prefix; a null task id
                                // skips it.
                                if (taskId != null && taskId.startsWith(XorStringCodec._se_v1("").intern())) {
                                    com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder()).append(XorStringCodec._se_v1("").intern()).append(message).toString(), new Object[0]);
                                }
                                return;
                            } catch (Throwable error) {
                                com.igexin.log.core.PushLogger.logException(error);
                                return;
                            }
                        }
                        break;
                    }
                    // Gated by flagm. The new heartbeat interval is always saved. An immediate
                    // heartbeat follows only when logged in and more than 5,000 ms have passed
                    // since the last one: with the last at 10,000 and now 14,000, the gap of 4,000
                    // sends nothing now.
                    case 3: {
                        if (com.igexin.push.config.PushConfig2.flagm) {
                            int interval = bundle.getInt(XorStringCodec._se_v1("").intern(), 0);
                            com.igexin.push.core.storage.PushServiceManager.getInstance().setHeartbeatTime(interval);
                            if (PushGlobals.loggedIn) {
                                com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                if (System.currentTimeMillis() - PushGlobals.lastHeartbeatTime > 5000L) {
                                    PushGlobals.lastHeartbeatTime = System.currentTimeMillis();
                                    // The instance is built before the static sendHeartbeat runs,
                                    // so the handler table exists before the reply to that
                                    // heartbeat comes back.
                                    getInstance();
                                    sendHeartbeat();
                                    return;
                                }
                            }
                        }
                        break;
                    }
                    // Gated by flagn. The timeout takes effect in memory at once, and it is
                    // persisted under ConfigStore.KEY_TIMEOUT by a task on the ThreadPool. A
                    // missing value reads as 0.
                    case 4: {
                        if (com.igexin.push.config.PushConfig2.flagn) {
                            int interval = bundle.getInt(XorStringCodec._se_v1("").intern(), 0);
                            com.igexin.push.config.PushConfig2.requestTimeout = interval;
                            com.igexin.push.config.ConfigStore config = com.igexin.push.config.ConfigStore.getInstance();
                            com.igexin.codec.ThreadPool.getInstance().execute(config.keep(com.igexin.push.config.ConfigStore.KEY_TIMEOUT, String.valueOf(interval)), false, true);
                            return;
                        }
                        break;
                    }
                    case 5: {
                        // Stops once more than 200 feedbacks have been accepted. The counter
                        // starts at whatever PushGlobals holds; from 0, counts 0 to 200 pass, so
                        // at most 201 feedbacks are sent.
                        if (!com.igexin.push.config.PushConfig2.flago || PushGlobals.feedbackCount > 200) {
                            break;
                        }
                        String taskId = bundle.getString(taskIdKey);
                        String messageId = bundle.getString(XorStringCodec._se_v1("").intern());
                        String actionId = bundle.getString(XorStringCodec._se_v1("").intern());
                        // The dedup key joins task id, message id and action id with the
                        // separator; a null part appears as "null", so two commands missing the
                        // same fields still count as duplicates.
                        String feedbackKey = (new StringBuilder()).append(taskId).append(separator).append(messageId).append(separator).append(actionId).toString();
                        // A repeat of a key already in feedbackKeys returns without sending and
                        // without raising the counter.
                        if (PushGlobals.feedbackKeys.get(feedbackKey) != null) {
                            return;
                        }
                        long now = System.currentTimeMillis();
                        PushTaskBean taskBean = new PushTaskBean();
                        taskBean.setTaskId(taskId);
                        taskBean.setMessageId(messageId);
                        taskBean.setAppid(PushGlobals.appId);
                        FeedbackImpl.getInstance().feedbackMessageAction(taskBean, actionId, null);
                        // The counter is raised and the key recorded only after the feedback call
                        // returns; if that call throws, the outer catch skips both, and the same
                        // command can be tried again.
                        PushGlobals.feedbackCount = 1 + PushGlobals.feedbackCount;
                        PushGlobals.feedbackKeys.put(feedbackKey, now);
                        return;
                    }
                    // The stored state, the push flags and the connection are changed only when an
                    // app context exists. AssistPushManager is told to turn push off in every
                    // case, even with a null context.
                    case 6: {
                        CoreContext core = CoreContext.Holder.getInstance();
                        if (PushGlobals.appContext != null) {
                            com.igexin.push.util.PreferenceStore.getInstance().put(stateKey, Boolean.FALSE);
                            PushGlobals.pushEnabled = false;
                            PushGlobals.serviceStarted = false;
                            core.connection.stop();
                        }
                        AssistPushManager.getInstance().turnOffPush(PushGlobals.appContext);
                        return;
                    }
                    case 7: {
                        String name = bundle.getString(nameKey);
                        String request = bundle.getString(requestKey);
                        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                        // With no client id, the name is logged and failure is reported through
                        // HostResultSender; nothing is counted or sent.
                        boolean empty = TextUtils.isEmpty(PushGlobals.cidValue);
                        String logPrefix = XorStringCodec._se_v1("").intern();
                        if (empty) {
                            com.igexin.log.messaging.MessengerServer.getInstance().write((new StringBuilder(logPrefix)).append(name).append(logSuffix).toString());
                            HostResultSender.getInstance().b(request, XorStringCodec._se_v1("").intern());
                        } else {
                            long now = System.currentTimeMillis();
                            // Requests closer than 1,000 ms to the previous accepted one are
                            // dropped after a log line, with no report to the host. Index 8 shares
                            // lastSendTime, sendDay and sendCount with this branch, so the two
                            // draw on one spacing rule and one daily budget.
                            if (now - PushGlobals.lastSendTime > 1000L) {
                                // The date string uses a codec-supplied pattern and the default
                                // locale. Any change in that string from the stored sendDay, or a
                                // null sendDay, resets the daily count to 0 before the limit
                                // check.
                                String today = (new SimpleDateFormat(datePattern, Locale.getDefault())).format(new Date(now));
                                if (PushGlobals.sendDay == null || !today.equals(PushGlobals.sendDay)) {
                                    com.igexin.push.core.storage.PushServiceManager.getInstance().setSendDay(today);
                                    com.igexin.push.core.storage.PushServiceManager.getInstance().setSendCount(0);
                                }
                                com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.sendCount).toString(), new Object[0]);
                                // Daily cap of 100: at a count of 99 the request is accepted and
                                // the count becomes 100; the next one that day goes to the
                                // rejection branch.
                                if (PushGlobals.sendCount < 100) {
                                    com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                    PushGlobals.lastSendTime = now;
                                    com.igexin.push.core.storage.PushServiceManager.getInstance().setSendCount(1 + PushGlobals.sendCount);
                                    // lastSendTime and the count are updated before bindAlias
                                    // runs, so a request that throws inside bindAlias still uses
                                    // up a slot.
                                    HostSettings.bindAlias(name, request, false, true);
                                } else {
                                    com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                    com.igexin.log.messaging.MessengerServer.getInstance().write((new StringBuilder(logPrefix)).append(name).append(XorStringCodec._se_v1("").intern()).toString());
                                    HostResultSender.getInstance().b(request, XorStringCodec._se_v1("").intern());
                                }
                            } else {
                                com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                return;
                            }
                        }
                        break;
                    }
                    // Same checks and limits as index 7, but it also reads a boolean from the
                    // bundle and passes true with that boolean to bindAlias; rejections are
                    // reported through HostResultSender's c instead of b.
                    case 8: {
                        String name = bundle.getString(nameKey);
                        String request = bundle.getString(requestKey);
                        boolean flag = bundle.getBoolean(XorStringCodec._se_v1("").intern());
                        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                        boolean empty = TextUtils.isEmpty(PushGlobals.cidValue);
                        String logPrefix = XorStringCodec._se_v1("").intern();
                        if (empty) {
                            com.igexin.log.messaging.MessengerServer.getInstance().write((new StringBuilder(logPrefix)).append(name).append(logSuffix).toString());
                            HostResultSender.getInstance().c(request, XorStringCodec._se_v1("").intern());
                        } else if (!flag || !TextUtils.isEmpty(PushGlobals.cidValue)) {
                            long now = System.currentTimeMillis();
                            // Uses the same 1,000 ms spacing, day reset and 100-per-day cap as
                            // index 7, so a command from either branch counts against both.
                            if (now - PushGlobals.lastSendTime > 1000L) {
                                String today = (new SimpleDateFormat(datePattern, Locale.getDefault())).format(new Date(now));
                                if (PushGlobals.sendDay == null || !today.equals(PushGlobals.sendDay)) {
                                    com.igexin.push.core.storage.PushServiceManager.getInstance().setSendDay(today);
                                    com.igexin.push.core.storage.PushServiceManager.getInstance().setSendCount(0);
                                }
                                if (PushGlobals.sendCount < 100) {
                                    com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                    PushGlobals.lastSendTime = now;
                                    com.igexin.push.core.storage.PushServiceManager.getInstance().setSendCount(1 + PushGlobals.sendCount);
                                    HostSettings.bindAlias(name, request, true, flag);
                                } else {
                                    com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                    com.igexin.log.messaging.MessengerServer.getInstance().write((new StringBuilder(logPrefix)).append(name).append(XorStringCodec._se_v1("").intern()).toString());
                                    HostResultSender.getInstance().c(request, XorStringCodec._se_v1("").intern());
                                }
                            } else {
                                com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                return;
                            }
                        }
                        break;
                    }
                    // Handles a link from the bundle. An empty link does nothing. Otherwise the
                    // link must have a host and the query parameter named by stateKey; feedback is
                    // sent only when flagE is set and the host equals this app's package name.
                    case 9: {
                        String link = bundle.getString(XorStringCodec._se_v1("").intern());
                        if (!TextUtils.isEmpty(link)) {
                            try {
                                // Parsing or query errors land in the catch below, which logs the
                                // exception twice and returns.
                                Uri uri = Uri.parse(link);
                                String host = uri.getHost();
                                String messageId = uri.getQueryParameter(stateKey);
                                if (TextUtils.isEmpty(host) || TextUtils.isEmpty(messageId)) {
                                    com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(link).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
                                } else {
                                    if (!com.igexin.push.config.PushConfig2.flagE) {
                                        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                        return;
                                    }
                                    if (!host.equals(PushGlobals.appContext.getPackageName())) {
                                        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                        return;
                                    }
                                    // Feedback uses a fixed codec task id, the message id taken
                                    // from the link and a fixed codec action id, so every accepted
                                    // link produces the same kind of feedback.
                                    com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                    PushTaskBean taskBean = new PushTaskBean();
                                    taskBean.setTaskId(XorStringCodec._se_v1("").intern());
                                    taskBean.setMessageId(messageId);
                                    taskBean.setAppid(PushGlobals.appId);
                                    FeedbackImpl.getInstance().feedbackMessageAction(taskBean, XorStringCodec._se_v1("").intern(), null);
                                    return;
                                }
                            } catch (Exception exception) {
                                com.igexin.log.core.PushLogger.logException(exception);
                                com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(exception.toString()).toString(), new Object[0]);
                            }
                            return;
                        }
                        break;
                    }
                    // Indices 10 to 12 pass the bundle's number to one fixed badge method each;
                    // index 13 picks the method from the ROM name instead.
                    case 10:
                        com.igexin.push.util.PushUtil.updateCountViaProvider(bundle.getInt(numberKey), true);
                        return;
                    case 11:
                        com.igexin.push.util.PushUtil.sendBadgeViaProvider(bundle.getInt(numberKey), true);
                        return;
                    case 12:
                        com.igexin.push.util.PushUtil.sendBadgeBroadcast(bundle.getInt(numberKey), true);
                        return;
                    case 13:
                        // The ROM name is compared without regard to case. A name matching none of
                        // the four strings updates no badge, and a null romName throws into the
                        // outer catch.
                        if (PushGlobals.romName.equalsIgnoreCase(XorStringCodec._se_v1("").intern()) || PushGlobals.romName.equalsIgnoreCase(XorStringCodec._se_v1("").intern())) {
                            com.igexin.push.util.PushUtil.updateCountViaProvider(bundle.getInt(numberKey), true);
                        } else if (PushGlobals.romName.equalsIgnoreCase(XorStringCodec._se_v1("").intern())) {
                            com.igexin.push.util.PushUtil.sendBadgeBroadcast(bundle.getInt(numberKey), true);
                        } else if (PushGlobals.romName.equalsIgnoreCase(XorStringCodec._se_v1("").intern())) {
                            com.igexin.push.util.PushUtil.sendBadgeViaProvider(bundle.getInt(numberKey), true);
                        }
                        return;
                    // Both indices only reapply PushGlobals.applyConfig and read nothing from the
                    // bundle.
                    case 14:
                    case 15:
                        PushGlobals.applyConfig();
                        return;
                    // Missing values become empty strings. The pair is kept in PushGlobals and
                    // also persisted through setTags before MessengerServer gets a fixed message.
                    case 16: {
                        PushGlobals.tagA = bundle.getString(XorStringCodec._se_v1("").intern(), "");
                        PushGlobals.tagB = bundle.getString(XorStringCodec._se_v1("").intern(), "");
                        com.igexin.push.core.storage.PushServiceManager settings = com.igexin.push.core.storage.PushServiceManager.getInstance();
                        String firstValue = PushGlobals.tagA;
                        String secondValue = PushGlobals.tagB;
                        settings.setTags(firstValue, secondValue);
                        com.igexin.log.messaging.MessengerServer.getInstance().write(XorStringCodec._se_v1("").intern());
                        return;
                    }
                    // Does nothing without a client id. A cached result younger than
                    // queryCacheSeconds seconds is answered at once: with 60 seconds, a result
                    // 59,000 ms old is reused, but at 60,000 ms a new request is sent.
                    case 17: {
                        String request = bundle.getString(requestKey);
                        if (!TextUtils.isEmpty(PushGlobals.cidValue)) {
                            if (System.currentTimeMillis() - PushGlobals.codeTime < com.igexin.push.config.PushConfig2.queryCacheSeconds * 1000L && PushGlobals.queryResult != null) {
                                com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.queryResult).toString(), new Object[0]);
                                HostResultSender.getInstance().a(request, XorStringCodec._se_v1("").intern(), PushGlobals.queryResult);
                                return;
                            }
                            // A fresh query is stored as type 11 and sent, and codeTime is set to
                            // now; the cached result itself is not changed here, so a later answer
                            // must fill PushGlobals.queryResult before the cache can be used.
                            try {
                                long now = System.currentTimeMillis();
                                JSONObject json = new JSONObject();
                                try {
                                    json.put(actionKey, XorStringCodec._se_v1("").intern());
                                    json.put(timeKey, String.valueOf(now));
                                    json.put(idKey, PushGlobals.cidValue);
                                    json.put(appIdKey, PushGlobals.appId);
                                    json.put(requestKey, request);
                                } catch (Exception exception) {
                                    com.igexin.log.core.PushLogger.logException(exception);
                                }
                                String message = json.toString();
                                com.igexin.push.core.storage.MessageStore.getInstance().addMessage(new PushMessage(now, message, (byte) 11, now));
                                DataPacket packet = new DataPacket();
                                packet.flags = 128;
                                packet.key = XorStringCodec._se_v1("").intern();
                                packet.payload = message;
                                CoreContext.Holder.getInstance().connection.sendRequest((new StringBuilder(sendIdPrefix)).append(PushGlobals.cidValue).toString(), packet, false);
                                com.igexin.push.core.storage.PushServiceManager settings = com.igexin.push.core.storage.PushServiceManager.getInstance();
                                settings.setCodeTime(now);
                                com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                                return;
                            } catch (Exception exception) {
                                com.igexin.log.core.PushLogger.logException(exception);
                                return;
                            }
                        }
                        break;
                    }
                    // Reports the offline state without changing any flags.
                    case 18:
                        HostResultSender.getInstance().sendOffline();
                        return;
                    // A new token is stored only when it is non-empty, push is enabled and it
                    // differs from the current token. A device report follows only while logged
                    // in, and MessengerServer is written to in every case, even for an unchanged
                    // or empty value.
                    case 19: {
                        try {
                            String value = bundle.getString(XorStringCodec._se_v1("").intern(), "");
                            if (!TextUtils.isEmpty(value) && PushGlobals.pushEnabled && !value.equals(PushGlobals.pushToken)) {
                                com.igexin.push.core.storage.PushServiceManager.getInstance().setPushToken(value);
                                if (PushGlobals.loggedIn) {
                                    com.igexin.log.core.PushLogger.debugTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                                    // reportDeviceInfo applies its own daily limit, so a token
                                    // change may not lead to a report.
                                    getInstance().reportDeviceInfo();
                                }
                            }
                            com.igexin.log.messaging.MessengerServer.getInstance().write((new StringBuilder()).append(XorStringCodec._se_v1("").intern()).append(value).toString());
                        } catch (Throwable error) {
                            com.igexin.log.core.PushLogger.logException(error);
                        }
                        return;
                    }
                    // Both switches default to true when missing. The config is reapplied right
                    // after the update so the new values take effect at once.
                    case 20:
                        com.igexin.push.config.SwitchConfig.update(bundle.getBoolean(XorStringCodec._se_v1("").intern(), true), bundle.getBoolean(XorStringCodec._se_v1("").intern(), true));
                        PushGlobals.applyConfig();
                        com.igexin.log.messaging.MessengerServer.getInstance().write(XorStringCodec._se_v1("").intern());
                        return;
                    // One bundle value sets both switches to the same state.
                    case 21: {
                        boolean enabled = bundle.getBoolean(XorStringCodec._se_v1("").intern(), true);
                        com.igexin.push.config.SwitchConfig.update(enabled, enabled);
                        PushGlobals.applyConfig();
                        com.igexin.log.messaging.MessengerServer.getInstance().write(XorStringCodec._se_v1("").intern());
                        return;
                    }
                    // Without a client id, the label request is refused through MessengerServer
                    // and HostResultSender; otherwise the raw label string goes to
                    // SmartFenceLabels with the app secret and push URL.
                    case 22: {
                        if (TextUtils.isEmpty(PushGlobals.cidValue)) {
                            com.igexin.log.messaging.MessengerServer.getInstance().write(XorStringCodec._se_v1("").intern());
                            HostResultSender.getInstance().sendResult(XorStringCodec._se_v1("").intern());
                            return;
                        }
                        String labels = bundle.getString(XorStringCodec._se_v1("").intern());
                        SmartFenceLabels.sendLabels(PushGlobals.appContext, PushGlobals.appSecret, PushGlobals.pushUrl, labels);
                        return;
                    }
                }
            }
        } catch (Throwable error) {
            // Catches Throwable, so errors as well as exceptions from any branch are only logged.
            com.igexin.log.core.PushLogger.logException(error);
            return;
        }
    }

    /**
     * Sends a one-field JSON request built from the value, with a fresh sequence. Unlike most
     * requests in this class it is never put in MessageStore, so resendPendingMessage will not
     * retry it.
     */
    public static void a(String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            json.put(XorStringCodec._se_v1("").intern(), value);
        } catch (JSONException exception) {
            com.igexin.log.core.PushLogger.logException(exception);
        }
        String message = json.toString();
        DataPacket packet = new DataPacket();
        packet.flags = 128;
        packet.sequence = (int) System.currentTimeMillis();
        packet.key = XorStringCodec._se_v1("").intern();
        packet.payload = message;
        packet.label = PushGlobals.cidValue;
        CoreContext.Holder.getInstance().connection.sendRequest((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.cidValue).toString(), packet, false);
    }

    /**
     * Forwards its four arguments, unchanged and in order, to HostResultSender.
     */
    private static void sendResult(String first, String second, String third, String fourth) {
        HostResultSender.getInstance().a(first, second, third, fourth);
    }

    /**
     * Returns ActionFeedbackHelper's result for the same three arguments unchanged.
     */
    public static boolean runAction(String first, String second, String third) {
        return ActionFeedbackHelper.runAction(first, second, third);
    }

    private static boolean storeMessage(JSONObject json, PushTaskBean taskBean) {
        return ActionFeedbackHelper.storeMessage(json, null, false);
    }

    /**
     * Guard-start path: it continues only when the boolean extra is present and true. It sets
     * CoreContext.startFlag and records the start source like handleStart, but it leaves
     * serviceStarted and the backup file alone.
     */
    public static void handleGuardStart(Intent intent) {
        if (intent == null)
            return;
        String flagKey = XorStringCodec._se_v1("").intern();
        if (!intent.hasExtra(flagKey))
            return;
        // The default of false is never used, because the hasExtra check above has already
        // returned when the extra is absent.
        boolean flag = intent.getBooleanExtra(flagKey, false);
        com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder()).append(XorStringCodec._se_v1("").intern()).append(flag).toString(), new Object[0]);
        if (!flag) {
            return;
        }
        CoreContext.Holder.getInstance();
        CoreContext.startFlag = true;
        String extraKey = XorStringCodec._se_v1("").intern();
        String extraValue;
        if (intent.hasExtra(extraKey))
            extraValue = intent.getStringExtra(extraKey);
        else
            extraValue = "";
        // As in handleStart, a missing source extra is stored as an empty string.
        PushGlobals.startSource = extraValue;
        if (PushGlobals.loggedIn)
            HostResultSender.getInstance().sendOnlineState();
    }

    /**
     * While logged in, a heartbeat is sent at once. Otherwise a retry delay between 1 and 1,500 ms
     * is only logged, on the view that a check is already close; a delay of 0 or above 1,500 ms
     * schedules a StatusCheckTask with a fresh short delay.
     */
    public static void checkStatus(String reason) {
        com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder()).append(XorStringCodec._se_v1("").intern()).append(reason).toString(), new Object[0]);
        if (PushGlobals.loggedIn) {
            com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
            getInstance();
            sendHeartbeat();
        } else {
            if (PushGlobals.retryDelay <= 1500L && PushGlobals.retryDelay != 0L) {
                com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.retryDelay).toString(), new Object[0]);
            } else {
                // Math.random() is in [0, 1), so the delay is 1,000 to 1,099 ms after truncation;
                // a draw of 0.537 gives 1053.
                int delay = (int) (Math.random() * 100.0 + 1000.0);
                com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.retryDelay).append(XorStringCodec._se_v1("").intern()).append(delay).toString(), new Object[0]);
                com.igexin.push.f.schedule.StatusCheckTask.getInstance().schedule(reason, delay);
            }
        }
    }

    /**
     * The action is compared with codec strings in a fixed order, and the first match handles it.
     * The matches lead to a connection refresh, a hand-off to SocketController, a
     * ConnectionCheckTask start unless PushConfig2.interval is 0, or setting screenState to 1 or
     * 0.
     */
    private static void handleBroadcast(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;
        try {
            String action = intent.getAction();
            String expected = XorStringCodec._se_v1("").intern();
            if (expected.equals(action)) {
                refreshConnection();
                return;
            }
            expected = XorStringCodec._se_v1("").intern();
            if (expected.equals(action)) {
                com.igexin.push.core.SocketController.getInstance().dispatchIntent(intent);
                return;
            }
            expected = XorStringCodec._se_v1("").intern();
            if (expected.equals(action)) {
                if (com.igexin.push.config.PushConfig2.interval == 0) {
                    return;
                } else {
                    com.igexin.push.f.schedule.ConnectionCheckTask.SingletonHolder.getInstance().start();
                    return;
                }
            }
            expected = XorStringCodec._se_v1("").intern();
            if (expected.equals(action)) {
                // Besides setting the state to 1 and dispatching START, API 26 and above also run
                // checkStatus, which sends a heartbeat or schedules a status check.
                PushGlobals.screenState = 1;
                ActionManager2.getInstance().dispatch(ActionManager2.ActionType.START);
                if (Build.VERSION.SDK_INT < 26)
                    return;
                else
                    checkStatus(XorStringCodec._se_v1("").intern());
                return;
            }
            expected = XorStringCodec._se_v1("").intern();
            if (expected.equals(action))
                PushGlobals.screenState = 0;
        } catch (Throwable error) {
            com.igexin.log.core.PushLogger.logException(error);
        }
    }

    /**
     * Double-checked locking: the unsynchronized read avoids taking the lock once the instance
     * exists, and the second read inside the lock stops two threads that raced past the first
     * check from each building one.
     */
    public static b_2 getInstance() {
        if (instance == null)
            synchronized (b_2.class) {
                if (instance == null)
                    instance = new b_2();
            }
        return instance;
    }

    /**
     * Refreshes ConnectionManager's state and then dispatches START so the action manager acts on
     * the refreshed state.
     */
    public static void refreshConnection() {
        CoreContext.Holder.getInstance();
        com.igexin.push.network.ConnectionManager.refreshState();
        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        ActionManager2.getInstance().dispatch(ActionManager2.ActionType.START);
    }

    /**
     * Returns whatever sendRequest returns. Unlike the data requests, which pass false, the
     * heartbeat passes true as the last argument, and it carries a HeartbeatMessage instead of a
     * DataPacket.
     */
    public static int sendHeartbeat() {
        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        return CoreContext.Holder.getInstance().connection.sendRequest((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.cidValue).toString(), new com.igexin.push.connect.protocol.HeartbeatMessage(), true);
    }

    /**
     * Resends at most one stored message per call: the first record, in store order, that is both
     * under the retry limit and at least 20,000 ms old. Any failure, such as a stored body that is
     * not valid JSON, is caught and logged.
     */
    public static void resendPendingMessage() {
        String payloadKey = XorStringCodec._se_v1("").intern();
        try {
            for (PushMessage message : com.igexin.push.core.storage.MessageStore.getInstance().messages) {
                // Records at maxRetryCount - 1 attempts or more are only logged; with a limit of
                // 3, a record at count 2 is skipped.
                if (message.count >= com.igexin.push.config.PushConfig.maxRetryCount - 1) {
                    com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(message.count).append(XorStringCodec._se_v1("").intern()).append(message.id).toString(), new Object[0]);
                    continue;
                }
                if (message.time + 20000L <= System.currentTimeMillis()) {
                    long now = System.currentTimeMillis();
                    String content = message.content;
                    JSONObject json = new JSONObject(content);
                    DataPacket packet = new DataPacket();
                    packet.flags = 128;
                    packet.sequence = (int) now;
                    packet.key = XorStringCodec._se_v1("").intern();
                    // Stored binary payloads come back as extraData by decoding the Base64 field
                    // that index 2 of handleCommand wrote.
                    if (json.has(payloadKey)) {
                        packet.extraData = Base64.decode(json.optString(payloadKey).getBytes(), 0);
                        json.remove(payloadKey);
                    }
                    packet.payload = message.content;
                    packet.label = PushGlobals.cidValue;
                    com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(message.content).toString(), new Object[0]);
                    com.igexin.push.core.storage.MessageStore store = com.igexin.push.core.storage.MessageStore.getInstance();
                    // The record's time is updated to now before the send, so the next pass waits
                    // another 20 seconds before retrying it.
                    long messageId = message.id;
                    long resendTime = System.currentTimeMillis();
                    store.updateRecord(messageId, resendTime);
                    CoreContext.Holder.getInstance().connection.sendRequest((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.cidValue).toString(), packet, false);
                    // Returns after the first resend, so the rest of the store waits for later
                    // calls.
                    return;
                }
            }
        } catch (Throwable error) {
            com.igexin.log.core.PushLogger.logException(error);
        }
    }

    /**
     * Sends a request whose JSON holds a codec action and the current time. It carries a fresh
     * sequence and the client id as label, and it is not stored, so it is never retried.
     */
    public static void h() {
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            json.put(XorStringCodec._se_v1("").intern(), String.valueOf(now));
        } catch (JSONException exception) {
            com.igexin.log.core.PushLogger.logException(exception);
        }
        String message = json.toString();
        DataPacket packet = new DataPacket();
        packet.flags = 128;
        packet.sequence = (int) now;
        packet.key = XorStringCodec._se_v1("").intern();
        packet.payload = message;
        packet.label = PushGlobals.cidValue;
        CoreContext.Holder.getInstance().connection.sendRequest((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.cidValue).toString(), packet, false);
        com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
    }

    /**
     * Clears the stored state only while push is enabled and its expiry time has passed; an expiry
     * time still in the future leaves it as it is.
     */
    public static void checkStateExpiry() {
        if (PushGlobals.pushEnabled && PushGlobals.stateExpireTime < System.currentTimeMillis()) {
            com.igexin.push.core.storage.PushServiceManager.getInstance().setState(false);
        }
    }

    /**
     * Each schedule flag holds the ThreadPool.execute result, so a rejected submission leaves it
     * false and the next call tries again, while an accepted one is never submitted twice. A
     * connect starts only when none is in progress.
     */
    public static void scheduleWork() {
        if (!PushGlobals.heartbeatScheduled) {
            PushGlobals.heartbeatScheduled = com.igexin.codec.ThreadPool.getInstance().execute(com.igexin.push.f.schedule.HeartbeatTask.getInstance(), false, true);
        }
        if (!PushGlobals.checkScheduled) {
            PushGlobals.checkScheduled = com.igexin.codec.ThreadPool.getInstance().execute(com.igexin.push.f.schedule.StatusCheckTask.getInstance(), true, true);
        }
        if (!PushGlobals.connecting) {
            com.igexin.push.network.ConnectionManager.connect();
        }
    }

    private static boolean l() {
        return false;
    }

    private static void m() {
    }

    @Override
    public final void prepare() {
    }

    /**
     * A null packet returns false; any other packet returns true, even when no handler is
     * registered for its type. The heartbeat task is rescheduled on every non-null packet.
     */
    public final boolean dispatchPacket(BasePacket packet) {
        if (packet == null) {
            return false;
        }
        // The lookup happens before any other step; a type with no entry gives null, and then only
        // the bookkeeping below runs.
        BaseAction handler = actions.get(packet.messageType);
        com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder(XorStringCodec._se_v1("").intern())).append(packet.getClass().getName()).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
        // Receive times are recorded only for the six listed classes, keyed by class name.
        if ((packet instanceof StatusPacket) || (packet instanceof com.igexin.push.protocol.LoginEvent) || (packet instanceof com.igexin.push.protocol.PushMessage) || (packet instanceof ClientInfoMessage) || (packet instanceof com.igexin.push.connect.protocol.HeartbeatMessage) || (packet instanceof com.igexin.push.protocol.StatusEvent))
            PushGlobals.setLastTime(packet.getClass().getName(), System.currentTimeMillis());
        // For these three classes, a timestamp keyed by a codec prefix plus the message type is
        // reset to 0, and the active server list schedules a save.
        if ((packet instanceof com.igexin.push.protocol.LoginEvent) || (packet instanceof com.igexin.push.protocol.PushMessage) || (packet instanceof ClientInfoMessage)) {
            PushGlobals.setLastTime((new StringBuilder(XorStringCodec._se_v1("").intern())).append(packet.messageType).toString(), 0L);
            com.igexin.push.dns.ServerSwitcher.getInstance().getActive().scheduleSave();
        }
        if (handler != null)
            handler.handle(packet);
        com.igexin.push.f.schedule.HeartbeatTask.getInstance().reschedule();
        return true;
    }

    /**
     * Packets are queued on ConnectionManager only when the core has a connection; a packet
     * arriving with no connection matches neither event type and is dropped. Connect and
     * disconnect events update state as below, and the method always returns false.
     */
    @Override
    public final boolean handle(Object event) {
        com.igexin.push.network.ConnectionManager connection = CoreContext.Holder.getInstance().connection;
        if ((event instanceof BasePacket) && connection != null) {
            com.igexin.push.network.ConnectionManager.enqueue((BasePacket) event);
        } else {
            if ((event instanceof com.igexin.push.connect.event.ConnectEvent)) {
                com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                // The active address manager is refreshed before START is dispatched, and its save
                // is scheduled after, so the dispatched work sees the refreshed list.
                com.igexin.push.dns.ServerSwitcher.getInstance().getActive().refresh();
                com.igexin.push.dns.XfrListManager addressManager = com.igexin.push.dns.ServerSwitcher.getInstance().getActive();
                ActionManager2.getInstance().dispatch(ActionManager2.ActionType.START);
                addressManager.scheduleSave();
                if (com.igexin.push.network.ConnectionManager.isPaused()) {
                    com.igexin.log.core.PushLogger.filelogFormatted(com.igexin.push.network.ConnectionManager.logPrefix, XorStringCodec._se_v1("").intern());
                    com.igexin.log.core.PushLogger.filelogFormatted(com.igexin.push.network.ConnectionManager.logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
                } else {
                    com.igexin.log.core.PushLogger.filelogFormatted(com.igexin.push.network.ConnectionManager.logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
                }
                com.igexin.schedule.TaskQueue<com.igexin.schedule.ScheduledTask> taskQueue = com.igexin.codec.ThreadPool.getInstance().taskQueue;
                if (taskQueue != null) {
                    // Queued StatusCheckTask entries are removed once connected, so a check
                    // scheduled by checkStatus while offline does not run after the link is up.
                    taskQueue.removeType(com.igexin.push.f.schedule.StatusCheckTask.class);
                }
                com.igexin.push.network.ConnectionManager.resetConnection(false);
            } else if ((event instanceof com.igexin.push.connect.event.DisconnectEvent)) {
                com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                // loggedIn is cleared before the offline report, so repeated disconnect events
                // send only one offline report until the next login.
                if (PushGlobals.loggedIn) {
                    PushGlobals.loggedIn = false;
                    com.igexin.log.core.PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                    HostResultSender.getInstance().sendOffline();
                }
                // The sequence tracker is reset to -1 on each disconnect, whether or not a login
                // existed.
                com.igexin.push.codec.PacketCodec.lastSeqId = -1;
                // Once past the reset, the stopped flag, then network state and then
                // reconnectReport only decide which log or report is written; no reconnect is
                // started here.
                if (PushGlobals.stopped) {
                    String tag = com.igexin.push.network.ConnectionManager.logPrefix;
                    String reason = XorStringCodec._se_v1("").intern();
                    com.igexin.log.core.PushLogger.filelogFormatted(tag, reason);
                    com.igexin.log.core.PushLogger.filelogFormatted(com.igexin.push.network.ConnectionManager.logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
                    com.igexin.log.messaging.MessengerServer.getInstance().write(reason);
                } else if (PushEnvironment.isNetworkConnected()) {
                    if (PushGlobals.reconnectReport) {
                        com.igexin.push.network.ConnectionManager.reportEvent(XorStringCodec._se_v1("").intern());
                    } else {
                        com.igexin.log.core.PushLogger.filelogFormatted(com.igexin.push.network.ConnectionManager.logPrefix, XorStringCodec._se_v1("").intern());
                        com.igexin.log.core.PushLogger.filelogFormatted(com.igexin.push.network.ConnectionManager.logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
                    }
                } else {
                    com.igexin.log.core.PushLogger.filelogFormatted(com.igexin.push.network.ConnectionManager.logPrefix, XorStringCodec._se_v1("").intern());
                    com.igexin.log.core.PushLogger.filelogFormatted(com.igexin.push.network.ConnectionManager.logPrefix + XorStringCodec._se_v1("").intern(), new Object[0]);
                }
            }
        }
        return false;
    }

    @Override
    public final void finish() {
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    /**
     * Limits device reports to a window of one day: once more than 86,400,000 ms have passed since
     * reportTime, the count resets and the window restarts. Counts 0 through 7 are accepted, so at
     * most 8 reports go out per window.
     */
    public final void reportDeviceInfo() {
        try {
            if (System.currentTimeMillis() - PushGlobals.reportTime - 86400000L > 0L) {
                com.igexin.push.core.storage.PushServiceManager.getInstance().setReportCount(0);
                com.igexin.push.core.storage.PushServiceManager.getInstance().setReportTime(System.currentTimeMillis());
            }
            String tag = XorStringCodec._se_v1("").intern();
            String message = (new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.pushToken).toString();
            com.igexin.log.core.PushLogger.debugTagged(tag, message);
            // The count is raised before the worker runs, so a report that fails in the background
            // still uses up its slot.
            if (PushGlobals.reportCount <= 7) {
                com.igexin.push.core.storage.PushServiceManager.getInstance().setReportCount(1 + PushGlobals.reportCount);
                // Reports device information in the background.
                com.igexin.codec.ThreadPool.getInstance().execute(new com.igexin.common.core.task.WorkerTask(0) {
                    // Runs on a ThreadPool worker. Any failure while building or sending is logged
                    // there and never reaches the caller, which has already returned.
                    @Override
                    public final void execute() {
                        try {
                            com.igexin.push.core.bean.DeviceInfoReport info = new com.igexin.push.core.bean.DeviceInfoReport();
                            // The report's own timestamp, not the clock at send time, is used for
                            // the JSON time field, the stored record and the packet sequence.
                            long time = info.timestamp;
                            JSONObject data = new JSONObject();
                            // Missing string fields are written as empty strings, so the key set
                            // stays the same from one report to the next.
                            data.put(XorStringCodec._se_v1("").intern(), info.sdkType != null ? info.sdkType : "");
                            data.put(XorStringCodec._se_v1("").intern(), info.appId != null ? info.appId : "");
                            data.put(XorStringCodec._se_v1("").intern(), info.clientId != null ? info.clientId : "");
                            data.put(XorStringCodec._se_v1("").intern(), info.deviceModel != null ? com.igexin.push.util.DeviceInfo.getDimValueJ() : "");
                            data.put(XorStringCodec._se_v1("").intern(), info.channelId != null ? info.channelId : "");
                            data.put(XorStringCodec._se_v1("").intern(), info.appKey != null ? info.appKey : "");
                            data.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            data.put(XorStringCodec._se_v1("").intern(), info.brand != null ? info.brand : "");
                            data.put(XorStringCodec._se_v1("").intern(), (new StringBuilder(XorStringCodec._se_v1("").intern())).append(info.channel != null ? info.channel : "").toString());
                            data.put(XorStringCodec._se_v1("").intern(), info.region != null ? info.region : "");
                            data.put(XorStringCodec._se_v1("").intern(), info.mode != null ? info.mode : "");
                            data.put(XorStringCodec._se_v1("").intern(), info.osVersion != null ? info.osVersion : "");
                            data.put(XorStringCodec._se_v1("").intern(), info.deviceId != null ? info.deviceId : "");
                            data.put(XorStringCodec._se_v1("").intern(), com.igexin.push.util.DeviceInfo.getDimValueQ());
                            data.put(XorStringCodec._se_v1("").intern(), com.igexin.push.util.DeviceInfo.getDimValueR());
                            String infoKey = XorStringCodec._se_v1("").intern();
                            String infoValue;
                            if (TextUtils.isEmpty(info.token))
                                infoValue = "";
                            else
                                infoValue = info.token;
                            data.put(infoKey, infoValue);
                            String globalKey = XorStringCodec._se_v1("").intern();
                            String globalValue;
                            if (PushGlobals.deviceExtra == null)
                                globalValue = "";
                            else
                                globalValue = PushGlobals.deviceExtra;
                            data.put(globalKey, globalValue);
                            // The service name is added only when it differs from the default, the
                            // same test handleStart uses before writing its backup file.
                            String storedValue = ServiceManager.getServiceName(PushGlobals.appContext);
                            if (!com.igexin.push.core.PushUtils.defaultServiceName.equals(storedValue))
                                data.put(XorStringCodec._se_v1("").intern(), storedValue);
                            String serviceValue = ServiceManager.getServiceStatus(PushGlobals.appContext);
                            data.put(XorStringCodec._se_v1("").intern(), serviceValue);
                            // Notification permission is sent as 1 or 0 rather than as a boolean.
                            data.put(XorStringCodec._se_v1("").intern(), PushEnvironment.isNotificationAllowed(PushGlobals.appContext) ? 1 : 0);
                            data.put(XorStringCodec._se_v1("").intern(), com.igexin.common.codec.Codec.decode(PushGlobals.configData, "").replaceAll(XorStringCodec._se_v1("").intern(), ""));
                            // The outer JSON wraps the collected fields under one key beside a
                            // codec action and the time, and adds a second object with the two
                            // SwitchConfig values and a reflected string.
                            JSONObject report = new JSONObject();
                            report.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            report.put(XorStringCodec._se_v1("").intern(), String.valueOf(info.timestamp));
                            report.put(XorStringCodec._se_v1("").intern(), data);
                            JSONObject extra = new JSONObject();
                            extra.put(XorStringCodec._se_v1("").intern(), String.valueOf(com.igexin.push.config.SwitchConfig.secondary));
                            extra.put(XorStringCodec._se_v1("").intern(), String.valueOf(com.igexin.push.config.SwitchConfig.primary));
                            extra.put(XorStringCodec._se_v1("").intern(), com.igexin.push.util.DeviceInfo.getReflectedString());
                            report.put(XorStringCodec._se_v1("").intern(), extra);
                            String content = report.toString();
                            com.igexin.log.core.PushLogger.filelogFormatted((new StringBuilder()).append(XorStringCodec._se_v1("").intern()).append(content).toString(), new Object[0]);
                            com.igexin.push.core.storage.MessageStore store = com.igexin.push.core.storage.MessageStore.getInstance();
                            // When MessageStore gives no instance, the report is sent but never
                            // stored, so it cannot be resent.
                            if (store != null) {
                                store.addMessage(new PushMessage(time, content, (byte) 5, time));
                            }
                            // The packet is built like the other data requests here, with flags
                            // 128, a truncated sequence and the client id as label.
                            DataPacket packet = new DataPacket();
                            packet.flags = 128;
                            packet.sequence = (int) time;
                            packet.key = XorStringCodec._se_v1("").intern();
                            packet.payload = content;
                            packet.label = PushGlobals.cidValue;
                            CoreContext.Holder.getInstance().connection.sendRequest((new StringBuilder(XorStringCodec._se_v1("").intern())).append(PushGlobals.cidValue).toString(), packet, false);
                            // reportedToken is updated only after sendRequest returns and only
                            // when it differs, so it tracks the last token included in a sent
                            // report.
                            if (!TextUtils.equals(PushGlobals.reportedToken, PushGlobals.pushToken))
                                com.igexin.push.core.storage.PushServiceManager.getInstance().setReportedToken(PushGlobals.pushToken);
                            return;
                        } catch (Throwable error) {
                            com.igexin.log.core.PushLogger.logException(error);
                        }
                    }
                }, false, true);
            }
        } catch (Throwable error) {
            // Catches failures on the calling thread, such as in the counter updates or the
            // submission, and only logs them.
            com.igexin.log.core.PushLogger.logException(error);
        }
    }
}
