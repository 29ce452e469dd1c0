/*
 * Drives a single long-lived push connection: it decides when to start, stop, retry or heartbeat a
 * ConnectionWorker session, and it keeps a process-wide connection state. Most requests come in
 * through dispatch, which runs init and then posts an ActionTask to SessionController; the task's
 * execute matches the action string and calls one of the private handlers. Delayed follow-ups are
 * scheduled on MessageScheduler under numeric message codes, and the inner MessageCallback turns
 * most of them back into dispatch calls. A persisted boolean, Setting.boolOption23, stops
 * connecting while it is true. The heartbeat interval and step fields set heartbeat, retry-cap and
 * alarm timing.
 */
package cn.jiguang.control2;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control.SessionController;
import cn.jiguang.cache.ContextHelper;
import cn.jiguang.cache.TrafficManager;
import cn.jiguang.appinfo2.ConfigStore;
import cn.jiguang.core.CoreFlags;
import cn.jiguang.appinfo2.SdkProbe;
import cn.jiguang.internal.JConstants;
import cn.jiguang.response.PacketBuilder;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.scheduler.MessageCallback;
import cn.jiguang.scheduler.MessageScheduler;
import cn.jiguang.action.ServiceInfo2;
import cn.jiguang.probe.ConnectionWorker;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.task.Task;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.NetworkUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class ConnectionController {
    public static int versionCode = 290;
    public static int retryLimit = 30;
    public static int retryStep = 2;
    /**
     * Fallback for delayMillisRef whenever a config bundle sets the retry values but leaves out
     * the delay key; 10 * 1000L is 10 000 ms.
     */
    public static long defaultDelayMillis = 10 * 1000L;
    private static final int PRIORITY_INVALID = 0;
    private static final int PRIORITY_LOW = 10;
    private static final int PRIORITY_MEDIUM = 20;
    private static final int PRIORITY_HIGH = 30;
    /**
     * Overwritten together by handleConfig whenever its bundle carries either the delay key or the
     * count key; within this class they are read back only for logging.
     */
    private static AtomicReference<Long> delayMillisRef = new AtomicReference<>(defaultDelayMillis);
    private static AtomicReference<Integer> retryCountRef = new AtomicReference<>(retryStep);
    /**
     * Static, so one state is shared by every caller in the process. It starts at 0, whose
     * priority is PRIORITY_INVALID, so the first mapped non-zero state always replaces it.
     */
    private static final AtomicInteger state = new AtomicInteger(0);
    private static final SparseIntArray priorityMap = new SparseIntArray(4);

    static {
        // State codes do not rank in numeric order: 0 ranks 0, 3 ranks 10, 1 ranks 20 and 2 ranks
        // 30. updateState compares these ranks and never the raw codes.
        priorityMap.put(0, PRIORITY_INVALID);
        priorityMap.put(3, PRIORITY_LOW);
        priorityMap.put(1, PRIORITY_MEDIUM);
        priorityMap.put(2, PRIORITY_HIGH);
    }

    public static int getState() {
        return state.get();
    }

    // Only moves to a state whose priority is higher than the current one.
    static void updateState(int newState) {
        // An unmapped state gets PRIORITY_INVALID (0), which can never beat any current rank, so
        // unknown codes are ignored. The loop re-reads the state whenever compareAndSet loses a
        // race, and it mirrors only the winning value to ServiceInfo2. Example: with state 1 (rank
        // 20), a request for 3 (rank 10) stops at the check, while a request for 2 (rank 30)
        // replaces it.
        int newPriority = priorityMap.get(newState, PRIORITY_INVALID);
        while (true) {
            int currentState = state.get();
            int currentPriority = priorityMap.get(currentState, PRIORITY_INVALID);
            if (newPriority <= currentPriority) {
                break;
            }
            if (state.compareAndSet(currentState, newState)) {
                ServiceInfo2.setInt(newState);
                break;
            }
        }
    }

    /**
     * Holds the current worker, or null. connect replaces it after stopping any old worker, and
     * closeSession clears it after stopping the worker.
     */
    private volatile AtomicReference<ConnectionWorker> sessionRef = new AtomicReference<>();
    /**
     * True from startAll until scheduleRetry marks the link dropped. While false, handleStart and
     * the state path of execute send no heartbeat, and handleTimeout leaves an existing session
     * alone.
     */
    private boolean active;
    /**
     * Copied from the disconnect bundle in execute. In retryConnect, when it is set together with
     * the SessionManager flag, that flag is cleared and the retry counter restarts from zero.
     */
    private boolean forceFlag = false;
    /**
     * Backoff exponent and attempt counter for retryConnect. startAll resets it to 0, and
     * scheduleRetry increments it after each retry decision.
     */
    private int retryTimes = 0;
    /**
     * Counts consecutive heartbeat timeouts. onResume, startAll and scheduleRetry reset it;
     * handleTimeout compares it against 1 to choose between one more heartbeat and a reconnect.
     */
    private int failCount = 0;
    /**
     * Time of the last processed reply, stamped by onResume; isTimeout measures elapsed time from
     * this value.
     */
    private long lastActiveTime;
    /**
     * Written only inside the synchronized block of init, so the setup runs once per instance.
     * refresh reads it without the lock and does nothing until it is true.
     */
    private boolean initialized = false;
    /**
     * True from sendHeartbeat until onResume or handleTimeout clears it. handleStart will not send
     * a second heartbeat while one is still outstanding.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);
    private volatile boolean paused;
    /**
     * Set by the error-code action in execute and cleared to 0 only by the restart-type actions.
     * connect refuses the codes 1005, 1006, 1008 and 1009 and reports them, and retryConnect
     * schedules nothing while this is positive.
     */
    private int errorCode;
    /**
     * Last code given to handleAction. While it equals 102, connect refuses to start a worker for
     * every other code that reaches that check.
     */
    private int lastAction;
    /**
     * Maps scheduler message codes to follow-up work; codes not listed in either switch are
     * ignored.
     */
    private MessageCallback handler = new MessageCallback() {
        @Override
        public void handleMessage(Message message) {
            // A scheduler may deliver a null message; it is dropped rather than read.
            if (message == null) {
                return;
            }
            switch (message.what) {
                // 1011 is the retry timer armed by retryConnect. 1022 is the reply timer armed by
                // sendHeartbeat, and onResume cancels it when a reply is processed.
                case 1011:
                    ConnectionController.this.dispatch(ConnectionController.this.context,
                            XorStringCodec._se_v1("").intern(), null);
                    break;
                case 1022:
                    ConnectionController.this.dispatch(ConnectionController.this.context,
                            XorStringCodec._se_v1("").intern(), null);
                    break;
                // 1004 and 1005 dispatch the same action with a boolean extra of true or false.
                // handleConfig arms 1004 when its check flag is true and 1005 otherwise;
                // handleTimeout reuses 1005 for its one extra heartbeat.
                case 1004: {
                    Bundle data = new Bundle();
                    data.putBoolean(XorStringCodec._se_v1("").intern(), true);
                    ConnectionController.this.dispatch(ConnectionController.this.context,
                            XorStringCodec._se_v1("").intern(), data);
                    break;
                }
                case 1005: {
                    Bundle data = new Bundle();
                    data.putBoolean(XorStringCodec._se_v1("").intern(), false);
                    ConnectionController.this.dispatch(ConnectionController.this.context,
                            XorStringCodec._se_v1("").intern(), data);
                    break;
                }
                // Both are armed by onNetworkChange 3 s after a network event and share one
                // dispatch, so a burst of events collapses into a single follow-up.
                case 1006:
                case 1007:
                    ConnectionController.this.dispatch(ConnectionController.this.context,
                            XorStringCodec._se_v1("").intern(), null);
                    break;
                // Codes from 2000 upward are handled inline on the callback instead of going back
                // through dispatch.
                default:
                    String serviceName = XorStringCodec._se_v1("").intern();
                    switch (message.what) {
                        // Armed by startAll 2 s after a successful start.
                        case 2000:
                            StartupChecker.getInstance().run(ConnectionController.this.context);
                            break;
                        // Armed by connect 90 s after starting a worker. If the link still is not
                        // up by then, the connect action is dispatched again.
                        case 2001:
                            boolean needReconnect = ConnectionController.this.needsReconnect();
                            cn.jiguang.control3.Logger2.debug(serviceName,
                                    XorStringCodec._se_v1("").intern() + !needReconnect);
                            if (needReconnect) {
                                cn.jiguang.control3.Logger2.debug(serviceName, XorStringCodec._se_v1("").intern());
                                ConnectionController.this.dispatch(ConnectionController.this.context,
                                        XorStringCodec._se_v1("").intern(), null);
                            }
                            break;
                        // Armed by reportStatus 1 s after a first drop. If startAll has not made
                        // the link active again by then, the loss event with -1, -1 is reported
                        // now.
                        case 2002: {
                            if (!ConnectionController.this.active) {
                                cn.jiguang.control3.Logger2.debug(serviceName, XorStringCodec._se_v1("").intern());
                                ActionCenter.getInstance().onEvent(ConnectionController.this.context, -1, -1,
                                        XorStringCodec._se_v1("").intern());
                            } else {
                                cn.jiguang.control3.Logger2.debug(serviceName, XorStringCodec._se_v1("").intern());
                            }
                            break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * May return null whenever no worker has been started or the last one was closed.
     */
    public ConnectionWorker getSession() {
        return sessionRef.get();
    }

    private boolean configEnabled = false;
    private int heartbeatInterval = 0;
    private int heartbeatStep = 0;
    private boolean available = true;
    private Context context;

    /**
     * Private, so the only instance comes from the Holder. context starts as AppContext.get() and
     * is replaced with the application context when init first runs.
     */
    private ConnectionController() {
        context = AppContext.get();
    }

    /**
     * Runs the setup once; later calls skip the synchronized body. Order matters: the scheduler is
     * initialized before the heartbeat refresh, and the current persisted flag is then announced
     * through sendNetworkChange. The refresh receives the caller's context, not the stored
     * application context.
     */
    public void init(Context context) {
        String suffix = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        synchronized (this) {
            if (!initialized) {
                cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), prefix + getInterval() + suffix);
                cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                this.context = AppContext.get(context.getApplicationContext());
                MessageScheduler.getInstance().init(this.context);
                HeartbeatScheduler.getInstance().refresh(context, true);
                boolean status = PrefsStore.get(AppContext.get(), Setting.boolOption23()).booleanValue();
                sendNetworkChange(status);
                initialized = true;
            }
        }
    }

    /**
     * Returns at once when the persisted flag is set. With no session it connects. With a session
     * and no delay it runs handleStart now; otherwise it arms 1004 (check true) or 1005 (check
     * false) after messageTiming ms. Example: timing 3000 with check true cancels both pending
     * codes and arms 1004 for 3 s.
     */
    public void handleConfig(Bundle bundle) {
        boolean disabled = PrefsStore.get(context, Setting.boolOption23()).booleanValue();
        String tag = XorStringCodec._se_v1("").intern();
        if (disabled) {
            cn.jiguang.control3.Logger2.fileDebug(tag, "");
            return;
        }
        boolean check = true;
        long messageTiming;
        if (bundle != null) {
            check = bundle.getBoolean(XorStringCodec._se_v1("").intern(), true);
            messageTiming = bundle.getLong(XorStringCodec._se_v1("").intern(), 0L);
            String delayKey = XorStringCodec._se_v1("").intern();
            boolean hasDelay = bundle.containsKey(delayKey);
            String countKey = XorStringCodec._se_v1("").intern();
            // Either key alone triggers overwriting both refs, so the missing one falls back to
            // its default. Example: a bundle with only the count key also resets the delay to 10
            // 000 ms.
            if (hasDelay || bundle.containsKey(countKey)) {
                delayMillisRef.set(bundle.getLong(delayKey, defaultDelayMillis));
                retryCountRef.set(bundle.getInt(countKey, retryStep));
                cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern() + retryCountRef.get());
                cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern() + delayMillisRef.get());
            }
        } else {
            messageTiming = 0L;
        }
        cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern() + retryCountRef.get());
        cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern() + delayMillisRef.get());
        if (needsReconnect()) {
            cn.jiguang.control3.Logger2.fileDebug(tag, "");
            connect();
        } else {
            // Zero covers both a null bundle and a bundle without the timing key, since getLong
            // defaults to 0L.
            if (messageTiming <= 0L) {
                handleStart(bundle);
            } else {
                if (check) {
                    MessageScheduler.getInstance().cancel(1005);
                    MessageScheduler.getInstance().cancel(1004);
                }
                MessageScheduler.getInstance().replace(check ? 1004 : 1005, messageTiming, handler);
            }
            cn.jiguang.control3.Logger2.info(tag, XorStringCodec._se_v1("").intern() + check
                    + XorStringCodec._se_v1("").intern() + messageTiming);
        }
    }

    /**
     * Acts only when the object's enabled flag is true; otherwise heartbeatInterval keeps its
     * previous value. A non-positive interval becomes 15. A value of at least
     * DEFAULT_HEARTBEAT_INTERVAL / 2 is raised to the full default, and smaller values are kept.
     * Any exception is logged and swallowed.
     */
    public void parseConfig(JSONObject jSONObject) {
        String TAG = XorStringCodec._se_v1("").intern();
        String maxPrefix = XorStringCodec._se_v1("").intern();
        String valuePrefix = XorStringCodec._se_v1("").intern();

        if (jSONObject != null) {
            try {
                configEnabled = jSONObject.optBoolean(XorStringCodec._se_v1("").intern());
                if (configEnabled) {
                    int interval = jSONObject.optInt(XorStringCodec._se_v1("").intern());
                    if (interval <= 0) {
                        cn.jiguang.control3.Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
                        heartbeatInterval = 15;
                    } else {
                        if (interval >= JConstants.DEFAULT_HEARTBEAT_INTERVAL / 2) {
                            cn.jiguang.control3.Logger2.warn(TAG, maxPrefix + JConstants.DEFAULT_HEARTBEAT_INTERVAL
                                    + XorStringCodec._se_v1("").intern() + JConstants.DEFAULT_HEARTBEAT_INTERVAL
                                    + XorStringCodec._se_v1("").intern());
                            interval = JConstants.DEFAULT_HEARTBEAT_INTERVAL;
                        } else {
                            cn.jiguang.control3.Logger2.warn(TAG, valuePrefix + interval);
                        }
                        heartbeatInterval = interval;
                    }
                    // A newly accepted interval clears the doubling step and restarts the
                    // heartbeat scheduler so that the new value takes effect.
                    if (heartbeatInterval > 0) {
                        resetInterval();
                    }
                }
            } catch (Throwable e) {
                cn.jiguang.control3.Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + e);
            }
        }
    }

    /**
     * Synchronized with resumeService and closeSession. It is a no-op when the persisted flag is
     * set or the controller is already paused. Otherwise it cancels the pending retry timer before
     * closing the worker, so the retry cannot reopen it.
     */
    public synchronized void pause(Context context) {
        Context target = context != null ? AppContext.get(context) : this.context;
        if (PrefsStore.get(target, Setting.boolOption23()).booleanValue()) {
            return;
        }
        if (paused) {
            return;
        }
        paused = true;
        MessageScheduler.getInstance().cancel(1011);
        closeSession();
    }

    /**
     * paused is cleared before the persisted flag is checked, so a blocked resume still leaves the
     * controller unpaused for later connect calls.
     */
    public synchronized void resumeService(Context context) {
        if (!paused) {
            return;
        }
        paused = false;
        Context target = context != null ? AppContext.get(context) : this.context;
        if (PrefsStore.get(target, Setting.boolOption23()).booleanValue()) {
            return;
        }
        connect();
    }

    /**
     * Calls init first so that the scheduler and application context exist before the task runs;
     * the work itself is handed to SessionController.postWork.
     */
    public void dispatch(Context context, String action, Bundle extras) {
        init(context);
        SessionController.postWork(
                new ActionTask(context, action, extras)
        );
    }

    /**
     * Cancelling 1006 and 1007 first keeps only the latest network event. When the network is up
     * and no session is live it connects immediately; when a session is live, or the network is
     * down, it schedules a follow-up 3 s later.
     */
    public void onNetworkChange(Bundle extras) {
        boolean isAccountConnecting = PrefsStore.get(context, Setting.boolOption23()).booleanValue();
        String tag = XorStringCodec._se_v1("").intern();
        if (isAccountConnecting) {
            cn.jiguang.control3.Logger2.warn(tag, "");
            return;
        }

        MessageScheduler.getInstance().cancel(1006);
        MessageScheduler.getInstance().cancel(1007);

        boolean status = extras.getBoolean(XorStringCodec._se_v1("").intern(), false);
        if (status) {
            cn.jiguang.control3.Logger2.debug(tag, "");
            if (needsReconnect()) {
                connect();
            } else {
                MessageScheduler.getInstance().replace(1006, 3000L, handler);
            }
        } else {
            cn.jiguang.control3.Logger2.debug(tag, "");
            MessageScheduler.getInstance().replace(1007, 3000L, handler);
        }
    }

    /**
     * Marks a reply as received: the reply timer is cancelled, the idle clock restarts, and the
     * timeout counter and the pending flag are cleared, so the next handleStart may send again.
     */
    public void onResume() {
        MessageScheduler.getInstance().cancel(1022);
        lastActiveTime = System.currentTimeMillis();
        failCount = 0;
        pending.set(false);
        cn.jiguang.control3.Logger2.info(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
    }

    /**
     * Handles a reported disconnect. A link that was active is first marked inactive and
     * announced. With no worker and the persisted flag set, it only reports, with result code 0.
     * Otherwise it closes the matching worker, asks retryConnect for a retry, reports the outcome
     * and counts the attempt. Example: the first drop (retryTimes 0) reconnects at once; the
     * second waits 2^1 * 3000 = 6000 ms.
     */
    private void scheduleRetry(int status, int errorcode) {
        String message = XorStringCodec._se_v1("").intern() + errorcode;
        String tag = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.fileDebug(tag, message);
        boolean backActive = active;
        if (backActive) {
            active = false;
            notifyState(false);
        }

        if (getSession() == null && PrefsStore.get(context, Setting.boolOption23()).booleanValue()) {
            cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            reportStatus(backActive, 0, retryTimes, errorcode);
        } else {
            failCount = 0;
            checkSession(status);
            int reconnect = retryConnect();
            reportStatus(backActive, reconnect, retryTimes, errorcode);
            retryTimes++;
        }
    }

    /**
     * A positive serial closes the worker only when its serial matches, so a late disconnect from
     * an older worker cannot close a newer one. A serial of 0 or below closes whatever worker is
     * current.
     */
    private void checkSession(int serial) {
        String str1 = XorStringCodec._se_v1("").intern();
        String str2 = XorStringCodec._se_v1("").intern();
        synchronized (this) {
            cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), str2 + serial);
            if (serial > 0) {
                ConnectionWorker session = getSession();
                if (session == null || session.getSerial() != serial) {
                    cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), str1 +
                            (session != null ? (Object) Integer.valueOf(session.getSerial())
                                    : (Object) XorStringCodec._se_v1("").intern()));
                } else {
                    closeSession();
                }
            } else {
                closeSession();
            }
        }
    }

    /**
     * code is retryConnect's result, where 2 means a retry timer is armed. For a link that was
     * active, a first drop (retryTimes 0) with errorcode 1 and no retry defers the loss event by 1
     * s through 2002, so that a fast reconnect in startAll can cancel it silently. Every other
     * case for an active link reports the loss at once.
     */
    private void reportStatus(boolean wasActive, int code, int retryTimes, int errorcode) {
        String separator = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        if (wasActive) {
            if (code != 2 && retryTimes == 0 && errorcode == 1) {
                boolean isContainCheckRuning = MessageScheduler.getInstance().isScheduled(2002);
                cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern() + code + separator + retryTimes
                        + XorStringCodec._se_v1("").intern() + !isContainCheckRuning);
                if (!isContainCheckRuning) {
                    MessageScheduler.getInstance().replace(2002, 1000L, handler);
                }
            } else {
                cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern()
                        + code + separator + retryTimes);
                MessageScheduler.getInstance().cancel(2002);
                ActionCenter.getInstance().onEvent(context, -1, -1, XorStringCodec._se_v1("").intern());
            }
        } else {
            cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern() + wasActive
                    + XorStringCodec._se_v1("").intern() + errorcode
                    + XorStringCodec._se_v1("").intern() + code + separator + retryTimes);
        }
    }

    /**
     * Publishes the connected flag to ConfigStore as a single boolean in a new Bundle.
     */
    private void notifyState(boolean state) {
        String message = XorStringCodec._se_v1("").intern() + state;
        cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), message);
        Bundle bundle = new Bundle();
        bundle.putBoolean(XorStringCodec._se_v1("").intern(), state);
        ConfigStore.getInstance().dispatch(XorStringCodec._se_v1("").intern(), bundle);
    }

    /**
     * Returns 0 when it gives up, 2 when a retry timer is armed or already pending, and connect's
     * own result on the first attempt. Being paused, having no network or holding a positive
     * errorCode all end in the final log and return 0.
     */
    private int retryConnect() {
        String timesMessage = XorStringCodec._se_v1("").intern() + retryTimes;
        String tag = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.fileDebug(tag, timesMessage);
        String error;

        if (paused) {
            error = XorStringCodec._se_v1("").intern();
        } else if (!NetworkUtils.isNetworkAvailable()) {
            error = XorStringCodec._se_v1("").intern();
        } else {
            if (errorCode <= 0) {
                String connetTim = XorStringCodec._se_v1("").intern();
                cn.jiguang.control3.Logger2.debug(tag, connetTim + retryTimes);
                if (retryTimes == 0) {
                    return connect();
                }

                // Stays -1 if the lookup throws, which selects the smaller retry limit of 5.
                int networkType = -1;
                try {
                    networkType = AppUtils.getSdkCode(context.getApplicationContext());
                } catch (Throwable ignored) {
                }
                // Exponential backoff, capped at half the heartbeat interval.
                int retryDelay = (int) (Math.pow(2.0, retryTimes) * 3.0 * 1000.0);
                int interval = getInterval();
                int maxDelay = interval * 1000 / 2;
                if (retryDelay > maxDelay) {
                    retryDelay = maxDelay;
                }
                cn.jiguang.control3.Logger2.debug(tag, connetTim + retryTimes + XorStringCodec._se_v1("").intern()
                        + networkType + XorStringCodec._se_v1("").intern() + interval
                        + XorStringCodec._se_v1("").intern() + retryDelay);
                // This reset happens after retryDelay was computed, so the delay still uses the
                // old exponent while the limit check below sees zero.
                if (SessionManager.isFlagEnabled(context.getApplicationContext()) && forceFlag) {
                    cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                    SessionManager.setEnabledFlag(false);
                    retryTimes = 0;
                }
                // An SDK code of 1 allows up to 30 attempts; any other value allows 5.
                boolean canRetry = networkType == 1 ? retryTimes < 30 : retryTimes < 5;
                if (canRetry) {
                    // An already armed 1011 timer is left in place and still counts as a scheduled
                    // retry.
                    if (!MessageScheduler.getInstance().isScheduled(1011)) {
                        cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                        MessageScheduler.getInstance().replace(1011, retryDelay, handler);
                        return 2;
                    }
                    cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                    return 2;
                }
                return 0;
            }
            error = XorStringCodec._se_v1("").intern() + errorCode;
        }
        cn.jiguang.control3.Logger2.debug(tag, error);
        return 0;
    }

    public boolean isConnected() {
        return !needsReconnect();
    }

    /**
     * True when there is no worker, when the worker has no connection object, or when that
     * connection reports that it is not connected.
     */
    private boolean needsReconnect() {
        ConnectionWorker session = sessionRef.get();
        return session == null || session.getConnection() == null || !session.getConnection().isConnected();
    }

    /**
     * Runs only when the persisted flag is currently false and ActionCenter.checkAction(0) passes.
     * It then clears paused, persists the flag as true, which makes connect refuse from then on,
     * announces the change with status 0 and closes the worker.
     */
    private void enableService(Context context) {
        String start = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.debug(tag, start);
        if (PrefsStore.get(context, Setting.boolOption23()).booleanValue()) {
            cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern());
        } else if (!ActionCenter.getInstance().checkAction(0)) {
            cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
        } else {
            paused = false;
            PrefsStore.put(context,
                    new Setting[]{Setting.boolOption23().setValue(Boolean.valueOf(true))});
            sendNetworkChange(true);
            closeSession();
        }
    }

    /**
     * Runs only when boolOption07 is currently true and checkAction(0) passes. Persisting it as
     * false makes connect refuse at its boolOption07 check; the worker is closed at once.
     */
    private void disableTunnel(Context context) {
        String start = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.debug(tag, start);
        if (!PrefsStore.get(context, Setting.boolOption07()).booleanValue()) {
            cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern());
        } else if (!ActionCenter.getInstance().checkAction(0)) {
            cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
        } else {
            PrefsStore.put(context,
                    new Setting[]{Setting.boolOption07().setValue(Boolean.valueOf(false))});
            closeSession();
        }
    }

    /**
     * Runs once the link is up. A pending 2002 means the link dropped less than 1 s ago;
     * cancelling it and skipping the connected event hides that short gap. The counters are then
     * reset, the core is started and a wakeup is set for 5 s. If checkReady fails, the later
     * scheduling and notifyState(true) are skipped.
     */
    private void startAll() {
        String message = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.fileDebug(tag, message);
        ContextHelper.recordStart(context);
        boolean schedule;
        if (MessageScheduler.getInstance().isScheduled(2002)) {
            MessageScheduler.getInstance().cancel(2002);
            schedule = true;
        } else {
            schedule = false;
        }
        if (!active) {
            active = true;
            cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern() + schedule);
            if (!schedule) {
                ActionCenter.getInstance().onEvent(context, 1, 0, XorStringCodec._se_v1("").intern());
            }
        }
        onResume();
        retryTimes = 0;
        failCount = 0;
        PushServiceManager.startCore(context);
        cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
        PushServiceManager.scheduleWakeup(context, true, 5000L);

        cn.jiguang.dispatch2.ActionDispatcher.dispatchAction(context, XorStringCodec._se_v1("").intern(), null);
        Bundle bundle = new Bundle();
        bundle.putBoolean(XorStringCodec._se_v1("").intern(), true);
        cn.jiguang.dispatch2.ActionDispatcher.dispatchAction(context, XorStringCodec._se_v1("").intern(), bundle);
        if (!checkReady()) {
            return;
        }
        MessageScheduler.getInstance().replace(2000, 2000L, handler);
        ReportSender.getInstance().checkTimeouts(context);
        HeartbeatScheduler.getInstance().refresh(context, true);
        notifyState(true);
    }

    /**
     * Fails only when both SdkProbe.logStatus and StartupChecker.isDone return false. available is
     * never set back to true in this class, so after one failure connect refuses for the rest of
     * this instance's life.
     */
    private boolean checkReady() {
        if (!SdkProbe.getInstance().logStatus(context) && !StartupChecker.getInstance().isDone(context)) {
            cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern());
            available = false;
            closeSession();
            return false;
        }
        return true;
    }

    /**
     * Clears paused and the persisted flag and announces status 1. It connects only when the link
     * is not already active.
     */
    private void stopService(Context context) {
        String kRet = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.debug(tag, kRet);
        paused = false;
        PrefsStore.put(context, new Setting[]{Setting.boolOption23().setValue(Boolean.valueOf(false))});
        sendNetworkChange(false);
        if (active) {
            cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        connect();
    }

    private void sendNetworkChange(boolean status) {
        // Event 2011 carries 0 when status is true and 1 when it is false.
        ActionCenter.getInstance().onEvent(AppContext.get(), 2011, status ? 0 : 1, "");
    }

    /**
     * Synchronized like connect's body, so a worker is never replaced and cleared at the same
     * time. The worker is stopped before the reference is dropped.
     */
    private synchronized void closeSession() {
        ConnectionWorker session = getSession();
        if (session != null) {
            session.stop();
            sessionRef.set(null);
        } else {
            cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * Returns true while the last reply is newer than the window, despite the method's name.
     * Example: heartbeatInterval 30 gives (30 - 4) * 1000 = 26 000 ms; a reply 10 s ago yields
     * true, so handleStart skips the heartbeat unless forced. With no configured interval the
     * window is 18 000 ms.
     */
    private boolean isTimeout() {
        long heartInterv = (heartbeatInterval > 0) ? (heartbeatInterval - 4) * 1000L : 18000L;
        long timedelaye = System.currentTimeMillis() - lastActiveTime;
        return timedelaye < heartInterv;
    }

    /**
     * Nothing is sent while a heartbeat is still awaiting its reply. Otherwise a heartbeat goes
     * out when the bundle forces one or when the last reply is older than the isTimeout window,
     * and only if the link is active. The pending 1005 retry is cancelled first so that it does
     * not send a second heartbeat.
     */
    private void handleStart(final Bundle extras) {
        boolean isPending = pending.get();
        String tag = XorStringCodec._se_v1("").intern();
        String message;
        if (isPending) {
            message = XorStringCodec._se_v1("").intern();
        } else {
            if ((extras != null ? extras.getBoolean(XorStringCodec._se_v1("").intern(), false) : false)
                    || !isTimeout()) {
                cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern());
                MessageScheduler.getInstance().cancel(1005);
                if (active) {
                    sendHeartbeat();
                } else {
                    cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                }
                return;
            }
            message = XorStringCodec._se_v1("").intern();
        }
        cn.jiguang.control3.Logger2.debug(tag, message);
    }

    /**
     * Runs only while a heartbeat is outstanding. An inactive link that still has a worker is left
     * as it is. An active link gets one more heartbeat 5 s later through 1005. A second
     * consecutive timeout, or a link with no worker, closes the session and retries. Example:
     * failCount 1 arms 1005; if that heartbeat also times out, failCount 2 forces a reconnect.
     */
    private void handleTimeout() {
        boolean isPending = pending.get();
        String message = XorStringCodec._se_v1("").intern() + isPending;
        String tag = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.debug(tag, message);
        if (!isPending) {
            return;
        }
        pending.set(false);
        failCount++;
        cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern() + failCount);
        cn.jiguang.control3.Logger2.fileVerbose(tag, XorStringCodec._se_v1("").intern());
        if (getSession() != null && !active) {
            cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        if (active && failCount <= 1) {
            cn.jiguang.control3.Logger2.fileDebug(tag, XorStringCodec._se_v1("").intern());
            MessageScheduler.getInstance().replace(1005, 5000L, handler);
            return;
        }
        closeSession();
        retryConnect();
    }

    /**
     * The doubling step is always cleared, even before init. The scheduler restart only happens
     * after init, and a missing context is filled in from the argument.
     */
    public void refresh(Context context) {
        heartbeatStep = 0;
        boolean initialized = this.initialized;
        String tag = XorStringCodec._se_v1("").intern();
        if (!initialized) {
            cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        if (this.context == null) {
            this.context = AppContext.get(context);
        }
        cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern() + JConstants.DEFAULT_HEARTBEAT_INTERVAL);
        HeartbeatScheduler.getInstance().restart();
    }

    /**
     * Records the code and closes the worker. Code 1012 also applies SessionManager config first.
     * Setting lastAction to 102 blocks later connect calls until a restart-type action clears it.
     */
    private void handleAction(int type) {
        lastAction = type;
        ContextHelper.recordAction(context, type, "");
        if (type == 1012) {
            SessionManager.applyConfig(context);
        }
        closeSession();
        ServiceInfo2.setDebug(false);
        notifyState(false);
    }

    public boolean isReady() {
        return active;
    }

    /**
     * Result codes: 0 means refused, 1 means already connected or a worker is still running, 3
     * means a new worker was started, and 4 means starting it threw. The checks run in order:
     * paused, unavailable, no network, persisted flag, traffic limit, boolOption07, blocking
     * errorCode, and then lastAction 102. The 90 s 2001 check is re-armed after every start.
     */
    private int connect() {
        String workerPrefix = XorStringCodec._se_v1("").intern();
        String errorPrefix = XorStringCodec._se_v1("").intern();
        String errorCodePrefix = XorStringCodec._se_v1("").intern();
        String pid = XorStringCodec._se_v1("").intern();
        synchronized (this) {
            cn.jiguang.control3.Logger2.fileDebug(XorStringCodec._se_v1("").intern(), pid + android.os.Process.myPid());
            if (!paused) {
                if (!available) {
                    cn.jiguang.control3.Logger2.fileInfo(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return 0;
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    cn.jiguang.control3.Logger2.fileInfo(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return 0;
                }
                if (PrefsStore.get(context, Setting.boolOption23()).booleanValue()) {
                    cn.jiguang.control3.Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return 0;
                }
                if (!TrafficManager.getInstance().isWithinSecondaryLimit(context)) {
                    cn.jiguang.control3.Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return 0;
                }
                if (!PrefsStore.get(context, Setting.boolOption07()).booleanValue()) {
                    cn.jiguang.control3.Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return 0;
                }
                int code = this.errorCode;
                // These four codes end the attempt and are reported as event 2002 together with
                // the code, instead of starting a worker.
                if (code != 1005 && code != 1006 && code != 1008 && code != 1009) {
                    if (lastAction == 102) {
                        cn.jiguang.control3.Logger2.fileError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        return 0;
                    }
                    if (!needsReconnect()) {
                        cn.jiguang.control3.Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        return 1;
                    }
                    ConnectionWorker session = sessionRef.get();
                    if (session != null && session.isRunning()) {
                        cn.jiguang.control3.Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        return 1;
                    }
                    try {
                        // A worker that exists but neither is connected nor is running is stopped
                        // and dropped before its replacement starts.
                        if (session != null) {
                            session.stop();
                            sessionRef.set(null);
                        }
                        cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        ConnectionWorker worker = new ConnectionWorker(context.getApplicationContext());
                        cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), workerPrefix + worker);
                        worker.start();
                        sessionRef.set(worker);
                        MessageScheduler.getInstance().cancel(2001);
                        MessageScheduler.getInstance().replace(2001, 90000L, handler);
                        return 3;
                    } catch (Throwable e) {
                        cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), errorPrefix + e);
                        return 4;
                    }
                }
                cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), errorCodePrefix + this.errorCode);
                ActionCenter.getInstance().onEvent(context, 2002, this.errorCode, "");
                return 0;
            }
            cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
        return 0;
    }

    /**
     * Marks a heartbeat as outstanding and builds a session packet from the next seed, the TCP
     * session id, the device value, the call mode, the default interval and the current state. The
     * packet is encrypted and sent only when encryption yields data. The 10 s reply timer is armed
     * either way, so a failed build still counts as one unanswered heartbeat.
     */
    private void sendHeartbeat() {
        pending.set(true);
        MessageScheduler.getInstance().cancel(1022);
        Long serial = SessionManager.nextSeed(context);
        long deviceId = AnalyticsHelper.getDeviceLongValue(context);
        int platform = SessionController.callMode;
        int currentState = getState();
        String warning = XorStringCodec._se_v1("").intern() + currentState;
        String tag = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.error(tag, warning);
        cn.jiguang.control3.Logger2.debug(tag, XorStringCodec._se_v1("").intern() + deviceId
                + XorStringCodec._se_v1("").intern() + platform
                + XorStringCodec._se_v1("").intern() + currentState);
        byte[] heartBody = PacketBuilder.buildSessionPacket(serial, JConstants.tcpSessionId,
                deviceId, (short) 1, platform, JConstants.DEFAULT_HEARTBEAT_INTERVAL, currentState);
        byte[] data = PacketBuilder.encryptPacket(context, heartBody);

        if (data != null) {
            getSession().getConnection().send(data);
        } else {
            cn.jiguang.control3.Logger2.fileWarn(tag, XorStringCodec._se_v1("").intern());
        }
        MessageScheduler.getInstance().replace(1022, 10 * 1000L, handler);
    }

    private void sendStatistics() {
        cn.jiguang.control3.Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        // Requests the statistics upload through ActionCenter as event 19 with argument 0.
        ActionCenter.getInstance().onEvent(context, 19, 0, XorStringCodec._se_v1("").intern());
    }

    /**
     * Does nothing when no interval is configured. The first step is twice the base interval.
     * Later steps double, but jump to DEFAULT_HEARTBEAT_INTERVAL once the doubled value reaches
     * half of it. Example: base 15 gives 30; the next call gives 60, or the full default if 60 is
     * at least half of it.
     */
    public void increaseInterval() {
        String newHeart = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), newHeart + heartbeatStep);
        if (heartbeatInterval > 0) {
            heartbeatStep = heartbeatStep == 0 ? heartbeatInterval * 2 : (heartbeatStep * 2 >= JConstants.DEFAULT_HEARTBEAT_INTERVAL / 2) ? JConstants.DEFAULT_HEARTBEAT_INTERVAL : heartbeatStep * 2;
        }
    }

    /**
     * A non-zero step takes precedence over the base interval, and the default is used when no
     * interval is configured.
     */
    public int getInterval() {
        String stepMessage = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), stepMessage + heartbeatStep);
        int stepInterval = heartbeatInterval > 0
                ? heartbeatStep == 0 ? heartbeatInterval : heartbeatStep
                : JConstants.DEFAULT_HEARTBEAT_INTERVAL;
        return stepInterval;
    }

    /**
     * Computes the next doubled interval without changing any field. The result becomes
     * DEFAULT_HEARTBEAT_INTERVAL whenever the doubled value, the first doubling of the base
     * interval included, reaches half of that default.
     */
    public int getNextInterval() {
        String stepMessage = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), stepMessage + heartbeatStep);
        int nextInterval = JConstants.DEFAULT_HEARTBEAT_INTERVAL;
        if (heartbeatInterval > 0) {
            if (heartbeatStep == 0) {
                if (heartbeatInterval * 2 >= JConstants.DEFAULT_HEARTBEAT_INTERVAL / 2) {
                    return nextInterval;
                }
                nextInterval = heartbeatInterval * 2;
            } else {
                if (heartbeatStep * 2 >= JConstants.DEFAULT_HEARTBEAT_INTERVAL / 2) {
                    return nextInterval;
                }
                nextInterval = heartbeatStep * 2;
            }
        }
        return nextInterval;
    }

    /**
     * Drops any doubled step so that getInterval returns the base interval again, then restarts
     * the heartbeat scheduler.
     */
    public void resetInterval() {
        heartbeatStep = 0;
        HeartbeatScheduler.getInstance().restart();
    }

    /**
     * Adds 5 to the current interval when one is configured; example: base 15 and no step gives
     * 20. Without a configured interval it returns DEFAULT_ALARM_DELAY as it is, without adding 5.
     */
    public int getAlarmDelay() {
        String stringString = XorStringCodec._se_v1("").intern();
        cn.jiguang.control3.Logger2.debug(XorStringCodec._se_v1("").intern(), stringString + heartbeatStep);
        int alarmInterval = heartbeatInterval > 0
                ? heartbeatStep == 0 ? heartbeatInterval + 5 : heartbeatStep + 5
                : JConstants.DEFAULT_ALARM_DELAY;

        return alarmInterval;
    }

    /**
     * Java creates INSTANCE on the first getInstance call, and class initialization makes that
     * creation happen exactly once across threads.
     */
    private static final class Holder {

        private static final ConnectionController INSTANCE = new ConnectionController();
    }

    public static ConnectionController getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Non-static inner class, so the handlers it calls change the single controller's fields
     * directly. Its own context and extras shadow the outer ones inside execute.
     */
    class ActionTask extends Task {

        private Context context;
        private String action;
        private Bundle extras;

        public ActionTask(Context context, String action, Bundle extras) {
            this.context = context;
            this.action = action;
            this.extras = extras;
            this.tag = XorStringCodec._se_v1("").intern();
        }

        /**
         * Returns state 1 when the action string matches and 0 otherwise, and 0 can never raise
         * the state.
         */
        private int matchAction(String action) {
            int action2 = XorStringCodec._se_v1("").intern().equals(action) ? 1 : 0;

            return action2;
        }

        /**
         * With the analytics switch on and no cached version, or one below 590, the state is
         * raised to 1. A non-negative int extra is used as the state code; otherwise the string
         * extra is mapped through matchAction. Example: state 0 followed by event 1 becomes 1; a
         * later event 3 is ignored because its rank, 10, is below 20.
         */
        private void applyStateChange() {
            boolean switchOn = AnalyticsHelper.isSwitchOn(XorStringCodec._se_v1("").intern());
            String logTag = XorStringCodec._se_v1("").intern();
            if (switchOn) {
                Integer version = AnalyticsHelper.getCachedVersion(context);
                if (version == null || version.intValue() < 590) {
                    updateState(1);
                    cn.jiguang.control3.Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
                }
            } else {
                cn.jiguang.control3.Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
            }

            if (extras != null) {
                int event = extras.getInt(XorStringCodec._se_v1("").intern(), -1);
                if (event < 0) {
                    event = matchAction(extras.getString(XorStringCodec._se_v1("").intern(), ""));
                }
                cn.jiguang.control3.Logger2.debug(logTag, XorStringCodec._se_v1("").intern() + event
                        + XorStringCodec._se_v1("").intern() + ConnectionController.getState());
                updateState(event);
                cn.jiguang.control3.Logger2.debug(logTag, XorStringCodec._se_v1("").intern() + ConnectionController.getState());
            }
        }

        /**
         * Tests the action against each known string in turn; the first match handles it and
         * returns, and an unmatched action reaches the final guard and does nothing. Any throwable
         * is caught and only logged.
         */
        @Override
        public void execute() {
            String closeAction = XorStringCodec._se_v1("").intern();
            String sendAction = XorStringCodec._se_v1("").intern();
            String stateAction = XorStringCodec._se_v1("").intern();
            String logTag = XorStringCodec._se_v1("").intern();
            String resultPrefix = XorStringCodec._se_v1("").intern();
            String notifyPrefix = XorStringCodec._se_v1("").intern();
            String identifierPrefix = XorStringCodec._se_v1("").intern();
            String sendPrefix = XorStringCodec._se_v1("").intern();

            try {
                if (this.action.equals(stateAction)) {
                    cn.jiguang.dispatch2.ActionDispatcher.dispatchAction(context, stateAction, null);
                }
                // A state change that leaves the link up sends a heartbeat only when the state
                // actually changed and the link is active, because the heartbeat packet carries
                // the current state.
                if (action.equals(stateAction) || action.equals(XorStringCodec._se_v1("").intern())) {
                    int oldState = getState();
                    applyStateChange();
                    if (needsReconnect()) {
                        ContextHelper.recordExtras(context, extras);
                        connect();
                        return;
                    }
                    if (oldState != getState() && active) {
                        sendHeartbeat();
                    }
                    return;
                }
                boolean isSend = this.action.equals(sendAction);
                String lengthLabel = XorStringCodec._se_v1("").intern();
                String longLabel = XorStringCodec._se_v1("").intern();
                String secondLabel = XorStringCodec._se_v1("").intern();
                String stringKey = XorStringCodec._se_v1("").intern();
                String secondIntKey = XorStringCodec._se_v1("").intern();
                String firstIntKey = XorStringCodec._se_v1("").intern();
                String sendWithIdAction = XorStringCodec._se_v1("").intern();
                String bytesKey = XorStringCodec._se_v1("").intern();
                String longKey = XorStringCodec._se_v1("").intern();
                // These three actions need a live link. Without one, connect is attempted and this
                // request's payload is not sent.
                if (isSend || this.action.equals(XorStringCodec._se_v1("").intern())
                        || this.action.equals(sendWithIdAction)) {
                    if (!needsReconnect()) {
                        byte[] byteArray = this.extras.getByteArray(bytesKey);
                        int firstInt = this.extras.getInt(firstIntKey, -1);
                        int secondInt = this.extras.getInt(secondIntKey, -1);
                        long longValue = this.extras.getLong(longKey, -1L);
                        String text = this.extras.getString(stringKey);
                        cn.jiguang.control3.Logger2.debug(logTag, sendPrefix + firstInt + secondLabel + secondInt
                                + longLabel + longValue + lengthLabel + byteArray.length);
                        // Missing keys produce the negative defaults, and such requests end here
                        // without sending anything.
                        if (firstInt >= 0 && secondInt >= 0 && longValue >= 0L) {
                            if (this.action.equals(sendAction)) {
                                ReportSender.getInstance().sendProtocol(context, longValue, firstInt, secondInt, byteArray, text);
                                return;
                            }
                            long extraId;
                            // The id variant is dropped when its id is 0; the plain data-packet
                            // path always uses 0.
                            if (this.action.equals(sendWithIdAction)) {
                                extraId = this.extras.getLong(XorStringCodec._se_v1("").intern(), 0L);
                                if (extraId == 0L) {
                                    cn.jiguang.control3.Logger2.warn(logTag, XorStringCodec._se_v1("").intern());
                                    return;
                                }
                            } else {
                                extraId = 0L;
                            }
                            byte[] packet = PacketBuilder.buildDataPacket(context, firstInt, secondInt, longValue,
                                    byteArray, extraId);
                            int result = ConnectionController.getInstance().getSession().getConnection().send(packet);
                            // A non-zero send result is reported with code 1500.
                            if (result != 0) {
                                SessionManager.ReportSender.sendReport(context, 1500, resultPrefix + result);
                            }
                        }
                        return;
                    }
                    cn.jiguang.control3.Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
                    connect();
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    if (this.extras != null) {
                        byte[] byteArray = this.extras.getByteArray(bytesKey);
                        int firstInt = this.extras.getInt(firstIntKey, -1);
                        int secondInt = this.extras.getInt(secondIntKey, -1);
                        long longValue = this.extras.getLong(longKey, -1L);
                        String text = this.extras.getString(stringKey);
                        long extraId = this.extras.getLong(XorStringCodec._se_v1("").intern());
                        cn.jiguang.control3.Logger2.debug(logTag, notifyPrefix + firstInt + secondLabel + secondInt
                                + longLabel + longValue + lengthLabel + byteArray.length);
                        // Unlike the send actions, this one also needs non-empty text and does not
                        // check for a live link.
                        if (firstInt >= 0 && secondInt >= 0 && longValue >= 0L && !TextUtils.isEmpty(text)) {
                            ReportSender.getInstance().sendProtocolWithTimeout(context, longValue, firstInt, secondInt, byteArray,
                                    text, extraId);
                        }
                    }
                    return;
                }
                // Disconnect report: without extras the serial is 0, so checkSession closes
                // whatever worker is current.
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    int status = 0;
                    int code;
                    if (this.extras != null) {
                        ConnectionController.this.forceFlag = this.extras.getBoolean(XorStringCodec._se_v1("").intern(), false);
                        status = this.extras.getInt(XorStringCodec._se_v1("").intern(), 0);
                        code = this.extras.getInt(XorStringCodec._se_v1("").intern(), 0);
                    } else {
                        code = 0;
                    }
                    scheduleRetry(status, code);
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    cn.jiguang.control3.Logger2.fileDebug(logTag, identifierPrefix + AnalyticsHelper.getDeviceIdentifier(context));
                    AppUtils.cancelNotification(context);
                    ActionCenter.getInstance().onEvent(context, 0, 0, AnalyticsHelper.getDeviceIdentifier(context));
                    cn.jiguang.dispatch2.ActionDispatcher.dispatchAction(context, XorStringCodec._se_v1("").intern(), null);
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    startAll();
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    stopService(context);
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    enableService(context);
                    return;
                }
                if (this.action.equals(closeAction)) {
                    closeSession();
                    return;
                }
                // The heartbeat scheduler is refreshed with false before handleConfig decides
                // whether to connect or to send a heartbeat.
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    HeartbeatScheduler.getInstance().refresh(context, false);
                    handleConfig(extras);
                    return;
                }
                boolean isErrorCode = this.action.equals(XorStringCodec._se_v1("").intern());
                String codeKey = XorStringCodec._se_v1("").intern();
                // The stored code is what connect and retryConnect check until a restart-type
                // action resets it.
                if (isErrorCode) {
                    cn.jiguang.control3.Logger2.fileDebug(logTag, XorStringCodec._se_v1("").intern());
                    if (extras != null) {
                        int actionValue = extras.getInt(codeKey, 0);
                        errorCode = actionValue;
                        SessionManager.reportErrorCode(context, actionValue);
                    }
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    cn.jiguang.control3.Logger2.fileDebug(logTag, XorStringCodec._se_v1("").intern());
                    if (extras != null) {
                        int actionValue = extras.getInt(codeKey, 0);
                        handleAction(actionValue);
                    }
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    connect();
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    ConnectionController.this.onNetworkChange(extras);
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    ConnectionController.this.handleStart(extras);
                    return;
                }
                // This action and the next both lead to handleTimeout; only the second adds an
                // extra debug log first.
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    handleTimeout();
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    cn.jiguang.control3.Logger2.debug(logTag, XorStringCodec._se_v1("").intern());
                    handleTimeout();
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    sendStatistics();
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    if (extras != null) {
                        long value = extras.getLong(longKey, -1L);
                        // Values of 0 or below, including the -1 used when the key is missing, are
                        // ignored.
                        if (value > 0L) {
                            ReportSender.getInstance().handleResponse(context, value);
                        }
                    }
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    if (extras != null) {
                        long value = extras.getLong(longKey, -1L);
                        if (value > 0L) {
                            ReportSender.getInstance().removeProtocol(context, value);
                        }
                    }
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    ConnectionController.this.checkReady();
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    onResume();
                    return;
                }
                if (this.action.equals(XorStringCodec._se_v1("").intern())) {
                    disableTunnel(this.context);
                    return;
                }
                boolean isRestart = this.action.equals(XorStringCodec._se_v1("").intern());
                String resetAction = XorStringCodec._se_v1("").intern();
                // Only the three restart-type actions continue past this point.
                if (!isRestart
                        && !this.action.equals(XorStringCodec._se_v1("").intern())
                        && !this.action.equals(resetAction)) {
                    return;
                }
                if (this.action.equals(resetAction)) {
                    CoreFlags.isResetCmd = true;
                }
                // The state is updated before the worker is closed. errorCode and lastAction are
                // cleared before connect so that its error-code and 102 checks do not block the
                // new attempt.
                applyStateChange();
                closeSession();
                errorCode = 0;
                lastAction = 0;
                connect();
            } catch (Throwable e2) {
                cn.jiguang.control3.Logger2.fileWarn(logTag, XorStringCodec._se_v1("").intern() + e2.getMessage());
            }
        }
    }
}
