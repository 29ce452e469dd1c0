/*
 * Routes report payloads to socket endpoints and finishes each one with a result code. Each
 * ReportTask gets an ordered list of candidate endpoints: the configured extra host if it is
 * valid, otherwise host groups keyed by tag, minus any endpoint that failed recently. dispatchTask
 * prefers a candidate that already has a connection, queues the task under that endpoint in
 * pendingTasks, and opens or reuses a connection there. After connecting, flushConnection sends
 * the queued tasks and then reads 19-byte response frames, which handleResponse matches to tasks
 * by id. MessageScheduler timers keyed by task id + 50000 (per-task timeout) and connection
 * sequence + 60000 (idle close) drive redispatch and cleanup. Results are delivered through
 * SendTask action 3, which calls ReportManager.finishReport.
 */
package cn.jiguang.control2;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.ReportCallBack;
import cn.jiguang.cache.ConnectionTracker;
import cn.jiguang.cache.TrafficManager;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.cache3.ReportManager;
import cn.jiguang.cache3.ReportManager.ReportPayload;
import cn.jiguang.config.JConfig;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.device.ByteWriter;
import cn.jiguang.executor.TaskExecutor;
import cn.jiguang.probe.Endpoint;
import cn.jiguang.probe.ProbeManager;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.scheduler.MessageCallback;
import cn.jiguang.scheduler.MessageScheduler;
import cn.jiguang.socket.BaseConnection;
import cn.jiguang.socket.SocketConnection;
import cn.jiguang.socket.SslSocket;
import cn.jiguang.stats2.ConditionChecker;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.HashUtils;
import cn.jiguang.util.NetworkUtils;

import java.io.Closeable;
import java.io.File;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionDispatcher {
    /**
     * Connection sequence counter, advanced only by nextSequence modulo 10000. Idle-timer ids
     * (60000..69999) therefore stay apart from task-timer ids (50000..59999).
     */
    private static int sequence;
    /**
     * The receive loop in flushConnection stops once this flag reads true.
     */
    private final AtomicBoolean stopped;
    /**
     * For each endpoint, holds its connection sequence id (the base of its idle-timer id) and the
     * connection. openConnection puts the entry before the connect runs, so later dispatches to
     * the same endpoint reuse it instead of opening a second connection.
     */
    private final Map<Endpoint, Pair<Integer, BaseConnection>> connections;
    /**
     * Tasks sent or waiting to be sent, grouped by endpoint and keyed by task id. Response frames
     * find their task here by id. closeEndpoint removes an endpoint's whole map and redispatches
     * or fails every task left in it.
     */
    private final Map<Endpoint, ConcurrentHashMap<Integer, ReportTask>> pendingTasks;
    /**
     * Written by recordFailure with the current time when an endpoint returns a malformed frame;
     * selectEndpoints reads and prunes it.
     */
    private Map<Endpoint, Long> lastFailTimes;
    /**
     * Maps a group key to an ordered set of endpoints. loadHostGroups fills it lazily from
     * preferences, and parseHostGroups replaces it as a whole only when parsing gives a non-empty
     * map.
     */
    private Map<String, LinkedHashSet<Endpoint>> hostGroups;

    private SessionDispatcher() {
        this.stopped = new AtomicBoolean(false);
        this.connections = new ConcurrentHashMap<>();
        this.pendingTasks = new ConcurrentHashMap<>();
        this.lastFailTimes = new HashMap<>();
        this.hostGroups = new HashMap<>();
    }

    /**
     * Removes the task and returns it, or returns null for a null endpoint or an unknown id. Both
     * the response path and the timeout path go through here, so a task removed by one is not
     * found again by the other.
     */
    private ReportTask takePendingTask(Endpoint endpoint, int id) {
        ReportTask task = null;
        if (endpoint != null) {
            ConcurrentHashMap<Integer, ReportTask> conTasks = this.pendingTasks.get(endpoint);
            if (conTasks != null) {
                task = conTasks.get(id);
                conTasks.remove(Integer.valueOf(id));
            }
        }
        return task;
    }

    /**
     * Lazy-holder singleton: JVM class initialization creates the single instance on the first
     * call.
     */
    public static SessionDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Turns one tag into a host-group key. When secure is true, some tags go to secureKey. When
     * receive is true, the default result is a different fallback key instead of primaryKey. An
     * empty tag maps straight to secureKey or fallbackKey.
     */
    private String mapHostKey(String raw, boolean secure, boolean receive) {
        String primaryKey = XorStringCodec._se_v1("").intern();
        String fallbackKey;
        if (receive) {
            fallbackKey = XorStringCodec._se_v1("").intern();
        } else {
            fallbackKey = primaryKey;
        }
        boolean empty = TextUtils.isEmpty(raw);
        String secureKey = XorStringCodec._se_v1("").intern();
        if (empty) {
            return secure ? secureKey : fallbackKey;
        }
        // This is the two-stage form of a string switch. The hash picks a case, and equals
        // confirms the match, because different strings can share a hash. index stays -1 when
        // nothing matches.
        int hash = raw.hashCode();
        String thirdGroupKey = XorStringCodec._se_v1("").intern();
        String fourthGroupKey = XorStringCodec._se_v1("").intern();
        String firstGroupKey = XorStringCodec._se_v1("").intern();
        String secondGroupKey = XorStringCodec._se_v1("").intern();
        int index = -1;
        switch (hash) {
            case -1245458676:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 0;
                }
                break;
            case -1177318867:
                if (raw.equals(secondGroupKey)) {
                    index = 1;
                }
                break;
            case -1091230153:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 2;
                }
                break;
            case -1051289244:
                if (raw.equals(firstGroupKey)) {
                    index = 3;
                }
                break;
            case -1039745817:
                if (raw.equals(primaryKey)) {
                    index = 4;
                }
                break;
            case -820729752:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 5;
                }
                break;
            case -693746763:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 6;
                }
                break;
            case -295020531:
                if (raw.equals(fourthGroupKey)) {
                    index = 7;
                }
                break;
            case -31313123:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 8;
                }
                break;
            case 96275:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 9;
                }
                break;
            case 2986591:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 10;
                }
                break;
            case 93223301:
                if (raw.equals(thirdGroupKey)) {
                    index = 11;
                }
                break;
            case 907150721:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 12;
                }
                break;
            case 1350272347:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 13;
                }
                break;
            case 1973539834:
                if (raw.equals(XorStringCodec._se_v1("").intern())) {
                    index = 14;
                }
                break;
            default:
                break;
        }
        // Several tags collapse into the same group key, so all of them share one endpoint set.
        switch (index) {
            case 0:
            case 3:
            case 5:
                return firstGroupKey;
            case 1:
            case 12:
            case 14:
                return secondGroupKey;
            case 2:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
                return thirdGroupKey;
            // A tag equal to primaryKey maps to secureKey when secure is true. Otherwise it breaks
            // to fallbackKey, which is the alternate key rather than primaryKey itself when
            // receive is true.
            case 4:
                if (secure) {
                    return secureKey;
                }
                break;
            case 7:
                return fourthGroupKey;
            default:
                // unknown tags are used as group keys only when such a group exists
                if (!this.hostGroups.containsKey(raw)) {
                    if (secure) {
                        return secureKey;
                    }
                    break;
                }
                return raw;
        }
        return fallbackKey;
    }

    /**
     * The extra flag comes from isOversized and is passed down to resolveHosts, where it changes
     * the fallback group and the tag mapping. The order of the LinkedHashSet is the order in which
     * dispatchTask tries endpoints.
     */
    private LinkedHashSet<Endpoint> selectEndpoints(Context context, Set<String> tags, boolean extra) {
        LinkedHashSet<Endpoint> candidates = new LinkedHashSet<>();
        Endpoint fixed = Endpoint.parse(JConfig.getExtraHost());
        // A valid configured extra host bypasses the host groups completely and becomes the only
        // candidate.
        if (fixed == null || !fixed.isValid()) {
            Set<Endpoint> hosts = resolveHosts(context, tags, extra);
            if (hosts != null) {
                for (Endpoint endpoint : hosts) {
                    if (endpoint != null && endpoint.isValid()) {
                        candidates.add(endpoint);
                    }
                }
            }
        } else {
            candidates.add(fixed);
        }
        String message = XorStringCodec._se_v1("").intern() + candidates;
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.debug(tag, message);
        try {
            // endpoints that failed within the last ten minutes are skipped
            Iterator<Map.Entry<Endpoint, Long>> it = this.lastFailTimes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Endpoint, Long> entry = it.next();
                // Example: an endpoint that failed at time t is pruned here at t + 600001 ms and
                // becomes a candidate again. Pruning runs before removal, so stale entries do not
                // keep filtering endpoints.
                if (System.currentTimeMillis() - entry.getValue().longValue() > 600000L) {
                    it.remove();
                }
            }
            for (Endpoint failed : this.lastFailTimes.keySet()) {
                candidates.remove(failed);
            }
        } catch (Throwable th) {
            Logger2.error(tag, XorStringCodec._se_v1("").intern(), th);
        }
        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + candidates);
        return candidates;
    }

    /**
     * The send result code is only logged. The task stays in pendingTasks until a matching
     * response frame arrives or its 15-second timer fires and redispatches it.
     */
    private void sendOnConnection(Context context, int timerId, BaseConnection connection, Endpoint endpoint, ReportTask task) {
        byte[] packet = buildPacket(context, task.payload, task.id, task.tags);
        String tag = XorStringCodec._se_v1("").intern();
        if (packet != null && packet.length != 0) {
            // task timeout timer: id + 50000
            MessageScheduler.getInstance().replace(task.id + 50000, 15000L, new SendTask(context, task));
            // Marks the task as sent, so retryEndpoint does not send it a second time on the same
            // connection.
            task.sent = true;
            String idLabel = XorStringCodec._se_v1("").intern();
            Logger2.debug(tag, XorStringCodec._se_v1("").intern() + timerId + idLabel + task.id
                    + XorStringCodec._se_v1("").intern() + packet.length
                    + XorStringCodec._se_v1("").intern() + endpoint);
            int code = connection.send(packet);
            Logger2.debug(tag, XorStringCodec._se_v1("").intern() + timerId + idLabel + task.id
                    + XorStringCodec._se_v1("").intern() + (connection instanceof SslSocket)
                    + XorStringCodec._se_v1("").intern()
                    + (code == 0 ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern()));
            // Records the packet size against host:port and the task's tags.
            TrafficManager.getInstance().recordDownload(connection.host + XorStringCodec._se_v1("").intern() + connection.port,
                    task.tags.toString(), packet.length);
            // idle connection timer: timer id + 60000
            MessageScheduler.getInstance().replace(timerId + 60000, 31000L, new SendTask(context, endpoint));
        } else {
            // A null or empty packet (empty body, or larger than 204800 bytes) ends the task with
            // -1.
            Logger2.debug(tag, "" + task);
            dropTask(context, task, -1);
        }
    }

    /**
     * Runs on an executor thread via SendTask action 1 and blocks for the life of the connection.
     * It returns at once when the endpoint has no entry or is already connected.
     */
    private void flushConnection(Context ctx, Endpoint endpoint) {
        String tag = XorStringCodec._se_v1("").intern();
        String connectedPrefix = XorStringCodec._se_v1("").intern();
        String connectingPrefix = XorStringCodec._se_v1("").intern();
        if (endpoint == null) {
            return;
        }
        try {
            Pair<Integer, BaseConnection> entry = this.connections.get(endpoint);
            if (entry == null) {
                return;
            }
            BaseConnection connection = entry.second;
            if (connection == null || connection.isConnected()) {
                return;
            }
            Logger2.debug(tag, connectingPrefix + entry.first + XorStringCodec._se_v1("").intern() + endpoint);
            String traceId = ConnectionTracker.getInstance().startFixedRequest(endpoint.host, endpoint.port, connection.mode);
            int connectResult = connection.connect(endpoint.host, endpoint.port);
            Logger2.debug(tag, connectedPrefix + entry.first + XorStringCodec._se_v1("").intern() + endpoint
                    + XorStringCodec._se_v1("").intern() + connectResult);
            // On a successful connect, it posts action 2 so retryEndpoint sends the tasks that
            // queued while connecting. Then it loops: each received frame is handled and the
            // 31-second idle timer is re-armed, so the connection closes only after 31 seconds
            // without traffic.
            if (connectResult == 0) {
                SessionController.postWork(new SendTask(ctx, 2, endpoint));
                ConnectionTracker.getInstance().completeHRequest(traceId, 0);
                SendTask pingTask = new SendTask(ctx, endpoint);
                while (!this.stopped.get()) {
                    try {
                        handleResponse(ctx, connection.receive(0), endpoint);
                        MessageScheduler.getInstance().replace(entry.first.intValue() + 60000, 31000L, pingTask);
                    } catch (ErrorCodeException e) {
                        // An ErrorCodeException ends the loop. Code -997 ends it without a
                        // warning.
                        if (e.errorCode != -997) {
                            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e);
                        }
                        break;
                    }
                }
            } else {
                // A failed connect closes the endpoint with code 0, which redispatches its queued
                // tasks (or fails them with -2 when the network is down). The trace is then
                // completed with the connect result.
                closeEndpoint(ctx, endpoint, 0);
                ConnectionTracker.getInstance().completeHRequest(traceId, connectResult);
            }
            // Reached after the read loop ends or the connect fails. On the failure path the entry
            // is already gone, so this call finds no connection and no tasks.
            closeEndpoint(ctx, endpoint, 0);
            Logger2.warn(tag, this.stopped.get() ? "" : "");
        } catch (Throwable th) {
            Logger2.log(tag, "", th);
        }
    }

    /**
     * Removes the connection and its pending tasks together. Code 0 means "try elsewhere": each
     * task goes back to dispatchTask, which picks the next candidate. A non-zero code finishes
     * each task with that code.
     */
    private void closeEndpoint(Context context, Endpoint endpoint, int errorCode) {
        Pair<Integer, BaseConnection> entry = this.connections.remove(endpoint);
        String tag = XorStringCodec._se_v1("").intern();
        int timerId;
        if (entry != null) {
            timerId = entry.first;
            CommonUtils.closeQuietly((Closeable) entry.second);
            MessageScheduler.getInstance().cancel(60000 + timerId);
            Logger2.debug(tag, XorStringCodec._se_v1("").intern());
        } else {
            timerId = 0;
        }
        ConcurrentHashMap<Integer, ReportTask> conTasks = this.pendingTasks.remove(endpoint);
        // Code 0 is turned into -2 when the network is down, so the tasks fail instead of being
        // redispatched into dispatchTask's own no-network check.
        if (errorCode == 0 && !NetworkUtils.isNetworkAvailable()) {
            errorCode = -2;
        }
        String endpointLabel = XorStringCodec._se_v1("").intern();
        String cleanupPrefix = XorStringCodec._se_v1("").intern();
        if (conTasks != null && conTasks.size() > 0) {
            if (errorCode == 0) {
                Logger2.debug(tag, cleanupPrefix + timerId + endpointLabel + endpoint + XorStringCodec._se_v1("").intern());
            } else {
                Logger2.debug(tag, cleanupPrefix + timerId + endpointLabel + endpoint + XorStringCodec._se_v1("").intern() + errorCode);
            }
            for (ReportTask task : conTasks.values()) {
                if (task == null) {
                    continue;
                }
                // The task's timeout is cancelled before it is redispatched or finished, so a
                // stale timer cannot redispatch it again.
                MessageScheduler.getInstance().cancel(task.id + 50000);
                if (errorCode == 0) {
                    dispatchTask(context, task);
                    continue;
                }
                SendTask sendTask = new SendTask(context, 3, task);
                sendTask.errorCode = errorCode;
                SessionController.postWork(sendTask);
            }
        } else if (timerId > 0) {
            Logger2.debug(tag, cleanupPrefix + timerId + endpointLabel + endpoint + XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * Synchronized so that two dispatches to the same endpoint cannot both create a connection. If
     * an entry exists but is not yet connected, nothing happens here; the task waits in
     * pendingTasks for retryEndpoint after the connect, or for its timeout.
     */
    private void openConnection(Context context, Endpoint endpoint, ReportTask task) {
        String fallbackPrefix = XorStringCodec._se_v1("").intern();
        String standardPrefix = XorStringCodec._se_v1("").intern();
        synchronized (this) {
            Pair<Integer, BaseConnection> entry = this.connections.get(endpoint);
            BaseConnection connection = entry != null ? entry.second : null;
            boolean useSsl = isSecureRequired(context, task.tags);
            if (connection == null) {
                // 204800 matches the packet size limit in buildPacket, and 19 matches the response
                // frame length that handleResponse requires.
                BaseConnection created = useSsl ? new SslSocket(204800, 19) : new SocketConnection(204800, 19);
                int timerId = nextSequence();
                this.connections.put(endpoint, new Pair<>(timerId, created));
                SendTask flushTask = new SendTask(context, 1, endpoint);
                String executorName;
                // The plain socket on a device where SessionManager.isUnsupported is true runs on
                // a separately named executor from every other case.
                if (!useSsl && SessionManager.isUnsupported(context)) {
                    Logger2.debug(XorStringCodec._se_v1("").intern(),
                            fallbackPrefix + timerId + XorStringCodec._se_v1("").intern() + endpoint);
                    executorName = XorStringCodec._se_v1("").intern();
                } else {
                    Logger2.debug(XorStringCodec._se_v1("").intern(),
                            standardPrefix + timerId + XorStringCodec._se_v1("").intern() + endpoint);
                    executorName = XorStringCodec._se_v1("").intern();
                }
                TaskExecutor.execute(executorName, flushTask);
            } else if (connection.isConnected()) {
                sendOnConnection(context, entry.first.intValue(), connection, endpoint, task);
            }
        }
    }

    /**
     * Takes the task out of its endpoint's pending map, cancels its timeout, and posts the finish
     * with errorCode. Codes used in this class: -1 (no endpoint or no packet), -2 (no network),
     * and the server codes 401 and 1015.
     */
    private void dropTask(Context context, ReportTask task, int errorCode) {
        if (task.endpoint != null) {
            ConcurrentHashMap<Integer, ReportTask> conTasks = this.pendingTasks.get(task.endpoint);
            if (conTasks != null) {
                conTasks.remove(Integer.valueOf(task.id));
            }
        }
        MessageScheduler.getInstance().cancel(task.id + 50000);
        SendTask sendTask = new SendTask(context, 3, task);
        sendTask.errorCode = errorCode;
        SessionController.postWork(sendTask);
    }

    /**
     * Frame layout read here: the type byte is at offset 2, the task id is a short at 15, and the
     * error code is a short at 17. A wrong length or type records a failure for the endpoint and
     * closes it with -1, which fails every task pending there.
     */
    private void handleResponse(Context context, ByteBuffer buffer, Endpoint endpoint) {
        String idPrefix = XorStringCodec._se_v1("").intern();
        String typePrefix = XorStringCodec._se_v1("").intern();
        String lengthPrefix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (buffer == null || buffer.array() == null) {
                Logger2.warn(tag, XorStringCodec._se_v1("").intern());
                return;
            }
            Logger2.debug(tag, lengthPrefix + buffer.array().length + XorStringCodec._se_v1("").intern() + endpoint);
            int length = buffer.array().length;
            String responseLabel = XorStringCodec._se_v1("").intern();
            // a response frame is always 19 bytes
            if (length != 19) {
                recordFailure(context, endpoint, 1);
                closeEndpoint(context, endpoint, -1);
                TrafficManager.getInstance().recordPartial(endpoint.toString(), responseLabel, buffer.array().length);
                return;
            }
            byte type = buffer.get(2);
            if (type != 4 && type != 0) {
                Logger2.warn(tag, typePrefix + type);
                recordFailure(context, endpoint, 2);
                closeEndpoint(context, endpoint, -1);
                TrafficManager.getInstance().recordPartial(endpoint.toString(), responseLabel, buffer.array().length);
                return;
            }
            short hrid = buffer.getShort(15);
            short errCode = buffer.getShort(17);
            Logger2.debug(tag, idPrefix + hrid + XorStringCodec._se_v1("").intern() + errCode);
            // The timeout is cancelled by id before the lookup, so it is cancelled even when the
            // task is already gone.
            MessageScheduler.getInstance().cancel(50000 + hrid);
            ReportTask t = takePendingTask(endpoint, hrid);
            if (t != null) {
                if (errCode == 0) {
                    TrafficManager.getInstance().recordPartial(endpoint.toString(), t.tags.toString(), buffer.array().length);
                    SendTask sendTask = new SendTask(context, 3, t);
                    sendTask.errorCode = errCode;
                    SessionController.postWork(sendTask);
                    return;
                }
                // Error 401 ends this task with 401 and then closes the endpoint with 401, which
                // ends all its other pending tasks with 401 too.
                if (errCode == 401) {
                    dropTask(context, t, errCode);
                    closeEndpoint(context, endpoint, errCode);
                    return;
                }
                if (errCode == 1015) {
                    handleError(context, t, errCode);
                    return;
                }
                // Any other non-zero error sends the task back to dispatchTask. Because the
                // endpoint was removed from the task's candidates when it was chosen, the next
                // candidate is tried.
                dispatchTask(context, t);
            }
        } catch (Throwable th) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + th);
        }
    }

    /**
     * Keys whose array is missing or holds no valid endpoint still map to an empty set, which
     * resolveHosts treats as a missing group. A JSONException drops the whole parse and keeps the
     * previous groups.
     */
    private void parseHostGroups(JSONObject root) {
        if (root != null) {
            if (root.length() != 0) {
                try {
                    Map<String, LinkedHashSet<Endpoint>> parsed = new HashMap<>();
                    Iterator<String> it = root.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        JSONArray arr = root.optJSONArray(key);
                        LinkedHashSet<Endpoint> endpoints = new LinkedHashSet<>();
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                Endpoint endpoint = Endpoint.parse(arr.getString(i));
                                if (endpoint != null) {
                                    if (endpoint.isValid()) {
                                        endpoints.add(endpoint);
                                    }
                                }
                            }
                        }
                        parsed.put(key, endpoints);
                    }
                    if (!parsed.isEmpty()) {
                        this.hostGroups = parsed;
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * True only when SessionManager.isUnsupported is true and the tags are not exactly the one
     * special tag. For example, null tags give true on such a device, and any tags give false
     * elsewhere.
     */
    private boolean isSecureRequired(Context context, Set<String> tags) {
        if (SessionManager.isUnsupported(context)) {
            return tags == null || !tags.contains(XorStringCodec._se_v1("").intern()) || tags.size() != 1;
        }
        return false;
    }

    /**
     * Uses the same size estimate as buildPacket's initial capacity: body + 48 + IV length.
     * Example: a 30700-byte body with no IV gives 30748 ≥ 30720, so the payload counts as
     * oversized.
     */
    private static boolean isOversized(ReportPayload payload) {
        if (payload != null) {
            if (payload.getBody() != null) {
                int extraLen = 0;
                byte[] extra = null;
                if (payload.getRequestInfo() != null) {
                    extra = payload.getRequestInfo().getIv();
                }
                if (extra != null) {
                    extraLen = extra.length;
                }
                if ((payload.getBody().length + 48) + extraLen >= 30720) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Hashes the timestamp, a digest of the message id and a digest of the body into the 16-byte
     * field of the packet header. The result is 16 bytes on every path that returns.
     */
    private static byte[] deriveKey(Context ctx, long timestamp, String messageId, byte[] body) {
        StringBuffer sb = new StringBuffer();
        sb.append(timestamp);
        sb.append(HashUtils.digestEncodedHex(messageId));
        sb.append(HashUtils.secondaryDigestHex(body));
        byte[] hash = HashUtils.digestCharsToBytes(sb.toString());
        if (hash == null) {
            return new byte[16];
        }
        if (hash.length == 16) {
            return hash;
        }
        byte[] key = new byte[16];
        System.arraycopy(body, 0, key, 0, Math.min(hash.length, 16));
        return key;
    }

    /**
     * Fixed header from the start: short 0, type byte 4 (offset 2), 4-byte total length (offsets
     * 3..6), session id, 8-byte timestamp, 16-byte key, int 0, then task id as a short. After that
     * come app id bytes, a zero byte, the encryption mode, the payload type, the length-prefixed
     * IV, and the body.
     */
    private static byte[] buildPacket(Context context, ReportPayload payload, int taskId, Set<String> tags) {
        byte[] body = payload.getBody();
        if (body == null || body.length == 0) {
            return null;
        }
        int encryptVal = payload.getRequestInfo().getMode();
        int extraLen = 0;
        byte[] extra = payload.getRequestInfo().getIv();
        if (extra != null) {
            extraLen = extra.length;
        }
        ByteWriter bw = new ByteWriter(body.length + 48 + extraLen);
        bw.writeShort(0);
        bw.writeByte(4);
        int sizeOffset = bw.getPosition();
        bw.writeInt(0L);
        bw.writeInt((long) cn.jiguang.internal.JConstants.tcpSessionId);
        long time = payload.getTimestamp();
        bw.writeLong(time);
        bw.writeBytes(deriveKey(context, time, String.valueOf(payload.getChecksum()), body));
        bw.writeInt((long) 0);
        bw.writeShort(taskId);
        bw.writeBytes(payload.getAppId().getBytes());
        bw.writeByte(0);
        bw.writeByte(encryptVal);
        bw.writeShort(payload.getType());
        bw.writeLengthPrefixed(extra);
        // The size check runs before the body is written. A packet whose total would exceed 204800
        // bytes gives null, and the caller drops the task.
        if (bw.getPosition() + body.length > 204800) {
            return null;
        }
        bw.writeBytes(body);
        // total length is patched in after the body is written
        bw.putInt((long) bw.getPosition(), sizeOffset);
        return bw.toByteArray();
    }

    /**
     * Yields 1, 2, … 9999, then 0 and onward. Synchronized so concurrent connections never get the
     * same value from one increment.
     */
    private static synchronized int nextSequence() {
        return sequence = (sequence + 1) % 10000;
    }

    /**
     * The task id is persisted, so ids keep counting across restarts. The first value is random in
     * 0..9999. Example: a stored 9999 gives 0. Ids stay below 10000, so they fit in the packet's
     * short field and in the timer range 50000..59999.
     */
    public static synchronized int allocateId(Context context) {
        Integer previous = PrefsStore.find(context, Setting.intOption06());
        int i = ((previous == null ? Integer.valueOf(Math.abs(new SecureRandom().nextInt(10000))) : previous).intValue() + 1) % 10000;
        PrefsStore.put(context, new Setting[]{Setting.intOption06().setValue(Integer.valueOf(i))});
        return i;
    }

    private Set<Endpoint> resolveHosts(Context context, Set<String> tags, boolean extra) {
        loadHostGroups(context);
        boolean secure = isSecureRequired(context, tags);
        // The default group depends on the oversized flag, and a required secure connection
        // overrides it.
        String fallbackKey = extra ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern();
        if (secure) {
            fallbackKey = XorStringCodec._se_v1("").intern();
        }
        if (tags != null && !tags.isEmpty()) {
            Iterator<String> it = tags.iterator();
            Set<Endpoint> result = null;
            // intersection of the groups of all tags; falls back when a group is missing or nothing is left
            while (true) {
                if (!it.hasNext()) {
                    return result;
                }
                // Example: tag groups {A,B} and {B,C} leave {B}. Disjoint groups, or any tag
                // without a non-empty group, fall back to the default group instead.
                String key = mapHostKey(it.next(), secure, extra);
                Set<Endpoint> group = this.hostGroups.get(key);
                if (group == null || group.isEmpty()) {
                    break;
                }
                if (result == null) {
                    result = new LinkedHashSet<>(group);
                } else {
                    result.retainAll(group);
                }
                if (result.isEmpty()) {
                    break;
                }
            }
        }
        return this.hostGroups.get(fallbackKey);
    }

    /**
     * Runs as SendTask action 2 once a connection is up. It sends every pending task that has not
     * been sent yet, and re-arms the idle timer even when nothing is sent. If the connection entry
     * is gone, it does nothing.
     */
    private void retryEndpoint(Context context, Endpoint endpoint) {
        String message = XorStringCodec._se_v1("").intern() + endpoint + XorStringCodec._se_v1("").intern();
        Logger2.debug(XorStringCodec._se_v1("").intern(), message);
        ConcurrentHashMap<Integer, ReportTask> conTasks = this.pendingTasks.get(endpoint);
        Pair<Integer, BaseConnection> entry = this.connections.get(endpoint);
        if (entry == null) {
            return;
        }
        if (conTasks != null) {
            BaseConnection connection = entry.second;
            if (connection != null && connection.isConnected()) {
                for (ReportTask task : conTasks.values()) {
                    if (task != null && !task.sent) {
                        sendOnConnection(context, entry.first.intValue(), connection, endpoint, task);
                    }
                }
            }
        }
        MessageScheduler.getInstance().replace(entry.first.intValue() + 60000, 31000L, new SendTask(context, endpoint));
    }

    private void recordFailure(Context context, Endpoint endpoint, int code) {
        if (endpoint == null) {
            return;
        }
        try {
            // Uses the resolved address when one is known, otherwise the host name. Code 1 comes
            // from a bad frame length and code 2 from a bad frame type.
            String addr = endpoint.address != null ? endpoint.address.getHostAddress() : endpoint.host;
            new ProbeManager(context).recordSample(3, addr, endpoint.port, ConditionChecker.getNetworkType(context), 0L, code);
        } catch (Throwable th) {
        }
        // Stored even if the probe report throws, so the endpoint is still skipped for ten
        // minutes.
        this.lastFailTimes.put(endpoint, Long.valueOf(System.currentTimeMillis()));
    }

    /**
     * Handles error 1015 from the server. A payload in mode 1 ends with the error. A payload
     * without request info is redispatched unchanged. All other payloads go through the
     * re-encryption attempt below.
     */
    private void handleError(Context context, ReportTask task, int errorCode) {
        String message = XorStringCodec._se_v1("").intern() + errorCode + XorStringCodec._se_v1("").intern() + task;
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.debug(tag, message);
        if (task != null && task.payload != null) {
            ReportPayload payload = task.payload;
            if (payload.getRequestInfo() != null && payload.getRequestInfo().getMode() == 1) {
                dropTask(context, task, errorCode);
                return;
            }
            if (payload.getRequestInfo() == null) {
                dispatchTask(context, task);
                return;
            }
            try {
                ((CryptoUtil.Envelope) null).disableMode(context, payload.getRequestInfo().getMode());
                BackendDecryptReporter.reportDecryptResult(context, payload);
                ReportPayload p = ReportPayload.create(context, payload.getHost(), task.tags, true);
                if (p == null) {
                    dropTask(context, task, errorCode);
                } else {
                    task.payload = p;
                    dispatchTask(context, task);
                }
            } catch (Throwable e) {
                // Any exception during the attempt ends the task with the original error code.
                dropTask(context, task, errorCode);
                Logger2.error(tag, XorStringCodec._se_v1("").intern(), e);
            }
            return;
        }
        dropTask(context, task, errorCode);
    }

    /**
     * Reads preferences only while the map is empty. Once groups are loaded, later changes to the
     * stored JSON are not read by this method. Malformed JSON is ignored.
     */
    private void loadHostGroups(Context context) {
        Map<String, LinkedHashSet<Endpoint>> groups = this.hostGroups;
        if (groups == null || groups.isEmpty()) {
            String raw = PrefsStore.get(context, Setting.stringOption14());
            if (!TextUtils.isEmpty(raw)) {
                try {
                    parseHostGroups(new JSONObject(raw));
                } catch (JSONException e) {
                }
            }
        }
    }

    public ReportTask newTask(Context context, JSONObject envelope, ReportPayload payload, File cache, Set<String> tags, ReportCallBack callback, String dispatchKey) {
        ReportTask task = new ReportTask();
        task.json = envelope;
        task.payload = payload;
        task.file = cache;
        task.tags = tags;
        // Allocating the id also writes the counter to preferences. candidates is left null, which
        // tells dispatchTask to do its first-time setup.
        task.id = allocateId(context);
        task.callback = callback;
        task.tag = dispatchKey;
        return task;
    }

    /**
     * Code -3 is non-zero, so every pending task is finished with -3 instead of being
     * redispatched. ConcurrentHashMap's iterator allows closeEndpoint to remove entries during
     * this loop.
     */
    public void stopAll(Context context) {
        String message = XorStringCodec._se_v1("").intern() + this.connections;
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.debug(tag, message);
        for (Map.Entry<Endpoint, Pair<Integer, BaseConnection>> entry : this.connections.entrySet()) {
            Endpoint endpoint = entry.getKey();
            Logger2.debug(tag, XorStringCodec._se_v1("").intern() + endpoint);
            closeEndpoint(context, endpoint, -3);
        }
    }

    public void dispatchTask(Context context, ReportTask task) {
        String tag = XorStringCodec._se_v1("").intern();
        String startPrefix = XorStringCodec._se_v1("").intern();
        try {
            boolean needInit = false;
            // candidates is null only before the first dispatch. Redispatches reuse the list that
            // is left, so endpoints already tried are not tried again.
            if (task.candidates == null) {
                needInit = true;
            }
            if (needInit) {
                MessageScheduler.getInstance().init(context);
                task.candidates = selectEndpoints(context, task.tags, isOversized(task.payload));
                Logger2.debug(tag, startPrefix + task);
            }
            // The network is checked on every dispatch, including redispatches, and a task with no
            // network ends with -2.
            if (!NetworkUtils.isNetworkAvailable()) {
                dropTask(context, task, -2);
                return;
            }
            if (task.candidates != null && !task.candidates.isEmpty()) {
                // An endpoint that already has a connection and is also a candidate is preferred
                // over the first candidate, so tasks share open connections.
                Iterator<Endpoint> it = this.connections.keySet().iterator();
                Endpoint target = null;
                while (it.hasNext()) {
                    Endpoint candidate = it.next();
                    if (task.candidates.contains(candidate)) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + candidate);
                        target = candidate;
                        break;
                    }
                }
                if (target == null) {
                    try {
                        Iterator<Endpoint> candidateIt = task.candidates.iterator();
                        if (!candidateIt.hasNext()) {
                            dropTask(context, task, -1);
                            Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                            return;
                        }
                        target = candidateIt.next();
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + target);
                    } catch (Throwable e) {
                        dropTask(context, task, -1);
                        Logger2.debug(tag, "" + e.getMessage());
                        return;
                    }
                }
                task.endpoint = target;
                // The chosen endpoint is removed from the list. Example: for candidates [A, B], a
                // failure on A redispatches to B; a failure on B leaves the list empty, and the
                // task ends with -1.
                task.candidates.remove(target);
                // The 15-second timeout is armed here only on the first dispatch. sendOnConnection
                // re-arms it on each send.
                if (needInit) {
                    MessageScheduler.getInstance().replace(task.id + 50000, 15000L, new SendTask(context, task));
                }
                ConcurrentHashMap<Integer, ReportTask> conTasks = this.pendingTasks.get(target);
                if (conTasks == null) {
                    conTasks = new ConcurrentHashMap<>();
                    this.pendingTasks.put(target, conTasks);
                }
                // Cleared so that retryEndpoint sends the task on the new endpoint's connection.
                task.sent = false;
                conTasks.put(Integer.valueOf(task.id), task);
                openConnection(context, target, task);
                return;
            }
            dropTask(context, task, -1);
        } catch (Throwable e2) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + e2);
        }
    }

    private static final class Holder {
        private static final SessionDispatcher INSTANCE = new SessionDispatcher();
    }

    /**
     * State of one report across dispatch attempts. endpoint is the current target, candidates are
     * the endpoints not yet tried, and sent tells whether it has been written on the current
     * connection. id stays -1 until newTask assigns it.
     */
    public static class ReportTask {
        JSONObject json;
        public ReportPayload payload;
        File file;
        Set<String> tags;
        Endpoint endpoint;
        LinkedHashSet<Endpoint> candidates;
        boolean sent;
        transient ReportCallBack callback;
        transient String tag;
        int id = -1;

        @Override
        public String toString() {
            return XorStringCodec._se_v1("").intern() + this.tags
                    + XorStringCodec._se_v1("").intern() + this.id
                    + XorStringCodec._se_v1("").intern() + this.endpoint
                    + XorStringCodec._se_v1("").intern() + this.candidates + '}';
        }
    }

    /**
     * Serves as both a scheduler callback and executor work. The two-argument constructor leaves
     * action at 0, so run does nothing for those instances; they are used only through
     * handleMessage.
     */
    static class SendTask extends MessageCallback implements Runnable {
        private int errorCode;
        private Context context;
        private int action;
        private final Object target;

        SendTask(Context ctx, int act, Object arg) {
            this.context = ctx;
            this.action = act;
            this.target = arg;
        }

        SendTask(Context ctx, Object arg) {
            this.context = ctx;
            this.target = arg;
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            String tag = XorStringCodec._se_v1("").intern();
            // The 60000 check must come first, because idle-timer ids also satisfy the 50000
            // check. An idle timeout closes the endpoint with 0, which redispatches its pending
            // tasks.
            if (what >= 60000) {
                if (this.target instanceof Endpoint) {
                    Logger2.debug(tag, XorStringCodec._se_v1("").intern() + this.target);
                    SessionDispatcher.getInstance().closeEndpoint(this.context, (Endpoint) this.target, 0);
                }
            } else if (msg.what >= 50000) {
                Object obj = this.target;
                if (obj instanceof ReportTask) {
                    ReportTask task = (ReportTask) obj;
                    Logger2.debug(tag, XorStringCodec._se_v1("").intern() + task);
                    // On a task timeout, the task is removed from the old endpoint before
                    // redispatch. A late response to the old request then finds no task and is
                    // ignored.
                    SessionDispatcher.getInstance().takePendingTask(task.endpoint, task.id);
                    SessionDispatcher.getInstance().dispatchTask(this.context, task);
                }
            }
        }

        @Override
        public void run() {
            String finishPrefix = XorStringCodec._se_v1("").intern();
            try {
                // Action 1 connects and reads, action 2 sends the tasks queued on a new
                // connection, and action 3 delivers the final result with errorCode.
                switch (this.action) {
                    case 1:
                        if (this.target instanceof Endpoint) {
                            SessionDispatcher.getInstance().flushConnection(this.context, (Endpoint) this.target);
                        }
                        return;
                    case 2:
                        if (this.target instanceof Endpoint) {
                            SessionDispatcher.getInstance().retryEndpoint(this.context, (Endpoint) this.target);
                        }
                        return;
                    case 3:
                        Object obj = this.target;
                        if (obj instanceof ReportTask) {
                            ReportTask task = (ReportTask) obj;
                            Logger2.debug(XorStringCodec._se_v1("").intern(),
                                    finishPrefix + task + XorStringCodec._se_v1("").intern() + this.errorCode);
                            ReportManager.finishReport(this.context, this.errorCode, task.json, task.payload, task.file, task.tags, task.callback, task.tag);
                        }
                        return;
                    default:
                        return;
                }
            } catch (Throwable th) {
            }
        }
    }
}
