/*
 * Handles the status packet that arrives while the push client has not yet started. handle() is
 * the entry point: a packet whose isCompressed flag is true starts the client through
 * runStartup(), and any other packet goes through shutdown(), which resets the service and
 * connection managers and reconnects. Most shared state lives in static PushGlobals fields, which
 * these methods read and update. Startup sets PushGlobals.started, so later packets are ignored.
 * Background work is handed to ThreadPool as ScheduledTask objects.
 */
package com.igexin.push.core.action;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.assist.sdk.AssistManager;
import com.igexin.log.core.PushLogger;
import com.igexin.log.messaging.MessengerServer;
import com.igexin.codec.ThreadPool;
import com.igexin.push.connect.protocol.BaseProtocol;
import com.igexin.push.connect.ClientManager;
import com.igexin.push.protocol.StatusPacket;
import com.igexin.net.transport.ConnectionManager;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.PushUtils;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.task.BaseAction;
import com.igexin.push.core.report.AppListReporter;
import com.igexin.push.core.storage.PreferenceCache;
import com.igexin.push.core.storage.PushServiceManager;
import com.igexin.push.core.storage.ServiceRefreshTask;
import com.igexin.push.core.storage.ServiceSyncTask;
import com.igexin.push.dns.ServerSwitcher;
import com.igexin.schedule.ScheduledTask;
import com.igexin.push.f.schedule.ConnectionCheckTask;
import com.igexin.push.util.FileCache;
import com.igexin.push.util.PushEnvironment;
import com.igexin.push.util.SmartFenceLabels;
import com.igexin.sdk.main.FeedbackImpl;
import com.igexin.sdk.router.GTBoater;

import org.json.JSONObject;

/**
 * An action with empty prepare() and finish() hooks; all of its work happens in handle().
 */
public final class PushStarter extends BaseAction {
    private static final String EMPTY_STRING = "";

    // Startup after a positive status packet: resets the client state, initializes components and schedules background tasks.
    private void runStartup() {
        // Sends a message that ends with the current appId to MessengerServer before any client
        // state is touched.
        MessengerServer.getInstance().write(new StringBuilder(XorStringCodec._se_v1("").intern()).append(PushGlobals.appId).toString());
        ClientManager clientManager = ClientManager.Holder.getInstance();
        clientManager.lastActiveTime = System.currentTimeMillis();
        // When needsReset is set, the client gets a new BaseProtocol, the connection check task is
        // started, and pendingCount goes back to zero. Otherwise resetState() is used. Either way,
        // lastActiveTime has already been stamped.
        if (clientManager.needsReset) {
            Object[] logArgs = new Object[] {XorStringCodec._se_v1("").intern()};
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), logArgs);
            clientManager.protocol = new BaseProtocol();
            ConnectionCheckTask.SingletonHolder.getInstance().start();
            clientManager.pendingCount = 0;
        } else {
            clientManager.resetState();
        }
        String appId = PushGlobals.appId;
        boolean initialized = PushGlobals.initialized;
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(PushGlobals.appId).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(PushGlobals.initialized).toString(), new Object[0]);
        // MessageDispatcher.initialize() runs only while PushGlobals.initialized is false, so it
        // happens once for as long as that flag stays set. resume() below runs on every startup.
        if (!PushGlobals.initialized) {
            MessageDispatcher.getInstance().initialize();
            PushGlobals.initialized = true;
        }
        // Setting started here is what makes handle() ignore every later StatusPacket. It is set
        // before the rest of the startup steps run.
        PushGlobals.started = true;
        FileCache.saveEncodedValue();
        MessageDispatcher.getInstance().resume();
        ActionFeedbackHelper.syncAppState();
        // An empty or null sdkToken asks ActionFeedbackHelper for a retry. Startup still carries
        // on either way.
        if (TextUtils.isEmpty(PushGlobals.sdkToken)) {
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
            ActionFeedbackHelper.requestRetry();
        }
        AppListReporter.getInstance().scheduleUpload(true);
        // Worked example: with lastSyncTime 0 (never recorded), elapsed is the whole current epoch
        // time, so the 24-hour test passes. With elapsed 90,000,000 ms, 90,000,000 - 86,400,000 =
        // 3,600,000 > 0 gives true. Exactly 86,400,000 gives 0, which is false, so more than a
        // full day must pass.
        long elapsed1 = System.currentTimeMillis() - PushGlobals.lastSyncTime;
        long lastSyncTime = PushGlobals.lastSyncTime;
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(PushGlobals.lastSyncTime).toString(), new Object[0]);
        boolean exceeded24h = elapsed1 - 86400000 > 0;
        boolean isConnectionMatchMissMatch = !TextUtils.equals(PushGlobals.expectedHash, PushGlobals.actualHash);
        boolean isAppIdChanged = !PushGlobals.appId.equals(PushGlobals.lastAppId);
        // The state is 1 when PushEnvironment.isNotificationAllowed returns true and 0 otherwise.
        // It is compared with the stored PushGlobals.networkState.
        int curNetworkState = PushEnvironment.isNotificationAllowed(PushGlobals.context) ? 1 : 0;
        boolean isNetworkStateChange = PushGlobals.networkState != curNetworkState;
        // On a change, the new state is stored first and a ServiceRefreshTask is queued. The next
        // startup therefore sees no change unless the state flips again.
        if (isNetworkStateChange) {
            PushServiceManager managerRef = PushServiceManager.getInstance();
            if (PushGlobals.networkState != curNetworkState) {
                PushGlobals.networkState = curNetworkState;
                ServiceRefreshTask refresh = new ServiceRefreshTask(managerRef);
                ThreadPool.getInstance().execute(refresh, false, true);
            }
        }
        boolean forceRefresh = PushGlobals.forceRefresh;
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(PushGlobals.forceRefresh)
                .append(XorStringCodec._se_v1("").intern()).append(exceeded24h).append(XorStringCodec._se_v1("").intern())
                .append(isConnectionMatchMissMatch).append(XorStringCodec._se_v1("").intern())
                .append(isAppIdChanged).append(XorStringCodec._se_v1("").intern()).append(isNetworkStateChange).toString(), new Object[0]);
        // Pending feedback is flushed if any one of the five conditions holds. Only the logged
        // values are combined; nothing here resets forceRefresh.
        if (PushGlobals.forceRefresh || exceeded24h || isConnectionMatchMissMatch || isAppIdChanged || isNetworkStateChange) {
            ActionFeedbackHelper.getHelper().flushPending();
        }
        AppListReporter.uploadDeviceInfo();
        // A ServiceSyncTask is queued on every startup, whatever the result of the flush check
        // above.
        PushServiceManager managerRef2 = PushServiceManager.getInstance();
        ServiceSyncTask syncTask = new ServiceSyncTask(managerRef2);
        ThreadPool.getInstance().execute(syncTask, false, true);
        String currentAppId = PushGlobals.appId;
        // lastAppId is updated only after the comparison on the isAppIdChanged line. If this ran
        // earlier, an appId change would never be seen and would never trigger the flush.
        if (!currentAppId.equals(PushGlobals.lastAppId)) {
            PushGlobals.lastAppId = currentAppId;
        }
        // Message.obtain takes a Message from Android's pool. It carries FEEDBACK_WHAT and a fresh
        // Object, and goes through CoreContext.Relay instead of being handled here.
        android.os.Message message = android.os.Message.obtain();
        message.what = PushUtils.FEEDBACK_WHAT;
        message.obj = new Object();
        CoreContext.Relay.getInstance().dispatch(message);
        GTBoater.getInstance().initialize();
        // When the assist SDK is not available, no cached multi-brand feedback is sent and the
        // cache is left as it is.
        if (AssistManager.getInstance().isAvailable()) {
            ScheduledTask task = new ScheduledTask() {
                @Override
                public final void execute() {
                    try {
                        PreferenceCache cache = PreferenceCache.getInstance(PushGlobals.context);
                        // A null result from getValidEntries ends the task without clearing the
                        // cache.
                        JSONObject entries = cache.getValidEntries();
                        if (entries == null) return;
                        java.util.Iterator<String> keys = entries.keys();
                        // Each entry is tagged with the current clientId and sent with the message
                        // id read from its own fields, then its key is removed through the
                        // iterator. If getJSONObject or getString throws partway, the catch logs
                        // it, the remaining entries are not sent, and clear() is skipped.
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject params = entries.getJSONObject(key);
                            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern().concat(String.valueOf(key)), new Object[0]);
                            params.put(XorStringCodec._se_v1("").intern(), PushGlobals.clientId);
                            FeedbackImpl feedback = FeedbackImpl.getInstance();
                            String msgId = params.getString(XorStringCodec._se_v1("").intern());
                            feedback.feedbackMultiBrandMessageAction(params, msgId);
                            keys.remove();
                        }
                        // The cache is cleared only after every entry has been sent without an
                        // exception.
                        cache.clear();
                    } catch (Throwable t) {
                        PushLogger.debugTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.toString());
                        PushLogger.logException(t);
                    }
                }
            };
            ThreadPool.getInstance().execute(task, false, true);
        }
        // This runs on every startup, including when the assist SDK is unavailable. It passes the
        // context, appSecret and pushUrl from PushGlobals.
        SmartFenceLabels.pushLabels(PushGlobals.context, PushGlobals.appSecret, PushGlobals.pushUrl);
    }

    // Flushes pending feedback when a day has passed since the last sync or a tracked value has changed.
    private static void runDailyCheck() {
        // Uses the same 24-hour rule as runStartup: the difference must be strictly greater than
        // 86,400,000 ms.
        long elapsed = System.currentTimeMillis() - PushGlobals.lastSyncTime;
        long lastSyncTime = PushGlobals.lastSyncTime;
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(PushGlobals.lastSyncTime).toString(), new Object[0]);
        boolean exceeded24h = elapsed - 86400000 > 0;
        boolean isConnectionMatchMissMatch = !TextUtils.equals(PushGlobals.expectedHash, PushGlobals.actualHash);
        boolean isAppIdChanged = !PushGlobals.appId.equals(PushGlobals.lastAppId);
        int curNetworkState = PushEnvironment.isNotificationAllowed(PushGlobals.context) ? 1 : 0;
        boolean isNetworkStateChange = PushGlobals.networkState != curNetworkState;
        // The state is stored before the refresh task is queued, so a repeated call with the same
        // state does not queue another refresh.
        if (isNetworkStateChange) {
            PushServiceManager managerRef = PushServiceManager.getInstance();
            if (PushGlobals.networkState != curNetworkState) {
                PushGlobals.networkState = curNetworkState;
                ServiceRefreshTask refresh = new ServiceRefreshTask(managerRef);
                ThreadPool.getInstance().execute(refresh, false, true);
            }
        }
        boolean forceRefresh = PushGlobals.forceRefresh;
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(PushGlobals.forceRefresh)
                .append(XorStringCodec._se_v1("").intern()).append(exceeded24h).append(XorStringCodec._se_v1("").intern())
                .append(isConnectionMatchMissMatch).append(XorStringCodec._se_v1("").intern())
                .append(isAppIdChanged).append(XorStringCodec._se_v1("").intern()).append(isNetworkStateChange).toString(), new Object[0]);
        if (PushGlobals.forceRefresh || exceeded24h || isConnectionMatchMissMatch || isAppIdChanged || isNetworkStateChange) {
            ActionFeedbackHelper.getHelper().flushPending();
        }
    }

    // Handling of a negative status packet: logs, releases the service manager, then disconnects and reconnects.
    private static void shutdown() {
        // Unlike startup, this path leaves PushGlobals.started false, so the next StatusPacket is
        // processed again.
        MessengerServer.getInstance().write(new StringBuilder(XorStringCodec._se_v1("").intern()).append(PushGlobals.appId).append(XorStringCodec._se_v1("").intern()).toString());
        PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        Object[] logArgs = new Object[] {};
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), logArgs);
        // The service manager is reset before the connection. The reconnect is then requested only
        // after both resets.
        PushServiceManager.getInstance().reset();
        ConnectionManager.getInstance().reset();
        ConnectionManager.getInstance().reconnect();
    }

    // Records the current appId as the last one if it changed.
    private static void syncLastAppId() {
        String curAppId = PushGlobals.appId;
        // Uses equals on the current appId, so a null PushGlobals.appId throws here.
        if (!curAppId.equals(PushGlobals.lastAppId)) {
            PushGlobals.lastAppId = curAppId;
        }
    }

    // When the assist SDK is available, sends feedback for cached multi-brand messages in the background.
    private void runAssistCheck() {
        // Returns before creating the task when the assist SDK is unavailable, so nothing is
        // queued on the thread pool.
        if (!AssistManager.getInstance().isAvailable()) {
            return;
        }
        ScheduledTask task = new ScheduledTask() {
            @Override
            public final void execute() {
                try {
                    PreferenceCache cache = PreferenceCache.getInstance(PushGlobals.context);
                    JSONObject entries = cache.getValidEntries();
                    // When there are no valid entries, the method returns early and the cache is
                    // not cleared.
                    if (entries == null) return;
                    java.util.Iterator<String> keys = entries.keys();
                    // Each key is removed as it is processed. An exception partway stops the loop
                    // and skips the clear() below.
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject params = entries.getJSONObject(key);
                        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern().concat(String.valueOf(key)), new Object[0]);
                        params.put(XorStringCodec._se_v1("").intern(), PushGlobals.clientId);
                        FeedbackImpl feedback = FeedbackImpl.getInstance();
                        String msgId = params.getString(XorStringCodec._se_v1("").intern());
                        feedback.feedbackMultiBrandMessageAction(params, msgId);
                        keys.remove();
                    }
                    // Reached only when every entry was sent without throwing.
                    cache.clear();
                } catch (Throwable t) {
                    PushLogger.debugTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + t.toString());
                    PushLogger.logException(t);
                }
            }
        };
        ThreadPool.getInstance().execute(task, false, true);
    }

    /**
     * Does nothing; this action needs no setup before handle().
     */
    @Override
    public final void prepare() {
    }

    @Override
    public final boolean handle(Object o) {
        // Objects that are not a StatusPacket, and every packet after a successful startup, fall
        // through to return true with no effect. The ServerSwitcher cache is refreshed before
        // either branch runs.
        if ((o instanceof StatusPacket) && !PushGlobals.started) {
            ServerSwitcher.getInstance().getCache().refresh();
            StatusPacket statusPacket = (StatusPacket) o;
            // A true isCompressed flag selects startup; false selects shutdown and reconnect.
            if (statusPacket.isCompressed) {
                runStartup();
            } else {
                shutdown();
            }
        }
        return true;
    }

    /**
     * Does nothing; this action has no cleanup after handle().
     */
    @Override
    public final void finish() {
    }

    /**
     * Always reports this action as inactive.
     */
    @Override
    public final boolean isActive() {
        return false;
    }
}
