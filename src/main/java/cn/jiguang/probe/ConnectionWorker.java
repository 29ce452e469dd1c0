/*
 * Runs one long-lived server connection as a Task. start schedules run on the TaskExecutor; run
 * logs in and then reads packets in a loop, posting each one to the SessionController queue as a
 * ReportTask. Logging in first connects through a ConnectionManager built on a new ProbeManager,
 * then obtains session identifiers (cached or requested) and sends a session request, retrying
 * after result 108. Session ends are reported through notifyDisconnect with a reason code, the
 * failed flag and this worker's serial. stop may be called from another thread; it sets the
 * volatile stopped flag and closes the connection.
 */
package cn.jiguang.probe;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.IdentitySync;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.cache.CacheManager;
import cn.jiguang.control.SessionController;
import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control2.ErrorCodeException;
import cn.jiguang.control3.Logger2;
import cn.jiguang.device.DeviceInfo;
import cn.jiguang.socket.BaseConnection;
import cn.jiguang.socket.SocketConnection;
import cn.jiguang.socket.SslSocket;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.stats2.ConditionChecker;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.PackageInfoCache;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionWorker extends Task {
    private BaseConnection connection;
    /**
     * Taken from the static instanceCounter, so the first worker in a process gets 1 and each
     * later one the next integer. It is included in every disconnect bundle.
     */
    private final int serial;
    public volatile boolean stopped;
    /**
     * Set only when connectionManager.connect throws, and sent as the boolean in each disconnect
     * bundle.
     */
    private boolean failed = false;
    /**
     * Becomes true in start and false once run has finished login, on any error in run, or in
     * stop. It is read through isRunning.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private Context context;
    private static final AtomicInteger instanceCounter = new AtomicInteger(0);

    public ConnectionWorker(Context context) {
        this.context = context;
        this.serial = instanceCounter.incrementAndGet();

        // SessionManager.isFlagEnabled selects SslSocket when set and SocketConnection otherwise,
        // both built with 8128 and 20. login replaces this object with the connection that connect
        // returns.
        if (SessionManager.isFlagEnabled(context)) {
            this.connection = new SslSocket(8128, 20);
        } else {
            this.connection = new SocketConnection(8128, 20);
        }
        this.tag = XorStringCodec.xorTransform("").intern();
    }

    // 提交收到的数据包
    private void submitPacket(BaseConnection conn, ByteBuffer buffer) {
        // The buffer's whole backing array is passed, not just its remaining bytes.
        SessionController.postToQueue(new ReportTask(conn, this.context, buffer.array()));
    }

    // 登录
    private boolean login(Context context) {
        boolean success = false;
        String method = XorStringCodec.xorTransform("")
                .intern();
        String logTag = XorStringCodec.xorTransform("").intern();
        Logger2.debug(logTag, method);
        DeviceInfo.getInstance(context);
        // A fresh ProbeManager and ConnectionManager are built on each login.
        ProbeManager probeManager = new ProbeManager(context);
        ConnectionManager connectionManager = new ConnectionManager(probeManager);
        String typeLabel;

        try {
            this.connection = connectionManager.connect(this);
        } catch (Exception ex) {
            // An ErrorCodeException is reported as 1400 with its code, and anything else as 1401
            // with the exception text. Both paths then mark the worker failed and send disconnect
            // reason 1 before returning false.
            if (ex instanceof ErrorCodeException) {
                int code = ((ErrorCodeException) ex).getErrorCode();
                String codeStr = new StringBuilder(
                        XorStringCodec.xorTransform("")
                                .intern())
                        .append(code)
                        .toString();

                Logger2.fileWarn(logTag, codeStr);
                SessionManager.ReportSender.sendReport(this.context, 1400, new StringBuilder(
                        XorStringCodec.xorTransform("").intern())
                        .append(codeStr).toString());

            } else {
                SessionManager.ReportSender.sendReport(this.context, 1401, new StringBuilder(
                        XorStringCodec.xorTransform("").intern())
                        .append(ex)
                        .toString());
            }
            this.failed = true;
            notifyDisconnect(1); // 断开连接
            String exStr = new StringBuilder(
                    XorStringCodec.xorTransform("")
                            .intern())
                    .append(ex)
                    .toString();
            Logger2.warn(logTag, exStr);
            return false;
        }

        int MAX_CONNECTION_ATTEMPTS = 2;
        // With two attempts, the session request can be resent once after a 108 result.
        if (connectWithRetry(MAX_CONNECTION_ATTEMPTS)) {
            success = true;
        } else {
            typeLabel = XorStringCodec.xorTransform("").intern();
            Logger2.warn(logTag, typeLabel);
        }
        return success;
    }

    /**
     * 带重试的连接方法
     * @param attemptsLeft 剩余尝试次数
     * @return 成功返回true，失败返回false
     */
    private boolean connectWithRetry(int attemptsLeft) {
        // A stop request ends retrying here without sending a disconnect notice.
        if (this.stopped) return false;
        String logTag = XorStringCodec.xorTransform("").intern();
        // Reached once the budget is spent. For example, two 108 results in a row take the count 2
        // to 1 to 0; the session is then cleared and reason 4 sent.
        if (attemptsLeft <= 0) {
            Logger2.fileDebug(logTag, "");
            clearSession();
            notifyDisconnect(4); // 重试次数用尽
            return false;
        }

        String logMsg = new StringBuilder(
                XorStringCodec.xorTransform("")
                        .intern())
                .append(attemptsLeft)
                .toString();
        Logger2.debug(logTag, logMsg);

        SessionManager.SessionInfo sessionInfo = fetchAddress();
        // When fetchAddress returns null, it has already sent reason 3.
        if (sessionInfo == null) {
            return false;
        }

        // The session request is bracketed by startPagedRequest and completeRetryRequest, tied
        // together by reqId.
        String reqId = CacheManager.getInstance().startPagedRequest(
                this.connection.host,
                this.connection.port,
                this.connection.type);

        int resultCode = SessionManager.sendSessionRequest(this.context,
                this.connection,
                sessionInfo.sessionId,
                sessionInfo.sessionToken);

        CacheManager.getInstance().completeRetryRequest(reqId, resultCode);

        // A negative result sends reason 2. Zero means success, followed by a dispatch with no
        // bundle. 108 clears the session, calls stopSdk and retries with one attempt fewer. Any
        // other positive code clears the session and goes to reportErrorCode, with no disconnect
        // notice.
        if (resultCode >= 0) {
            if (resultCode > 0) {
                clearSession();
                if (resultCode == 108) {
                    SessionController.stopSdk(this.context);
                    return connectWithRetry(attemptsLeft - 1);
                } else {
                    reportErrorCode(resultCode);
                    return false;
                }
            } else {
                ConnectionController.getInstance().dispatch(this.context,
                        XorStringCodec.xorTransform("").intern(),
                        null);
                return true;
            }
        } else {
            notifyDisconnect(2);
            return false;
        }
    }

    /**
     * Dispatches the code through ConnectionController in a Bundle, stored under an int key.
     */
    private void reportErrorCode(int code) {
        String logMsg = new StringBuilder(
                XorStringCodec.xorTransform("")
                        .intern())
                .append(code)
                .toString();
        String logTag = XorStringCodec.xorTransform("").intern();
        Logger2.verbose(logTag, logMsg);
        Bundle bundle = new Bundle();
        String errorCode = XorStringCodec.xorTransform("").intern();
        bundle.putInt(errorCode, code);
        String intentAction = XorStringCodec.xorTransform("").intern();
        ConnectionController.getInstance().dispatch(this.context, intentAction, bundle);
    }

    // 获取数据
    private SessionManager.SessionInfo fetchAddress() {
        boolean areAppsChanged = IdentitySync.checkAndSync(this.context);
        long id = AnalyticsHelper.getDeviceLongValue(this.context);
        String version = AnalyticsHelper.getPackageVersion(this.context);

        // Cached identifiers are used only when IdentitySync saw no change, ConditionChecker is
        // satisfied, the version is non-empty and the id is positive. For example, an id of 0
        // forces a new request even when every other check passes.
        boolean use_cache = !areAppsChanged && ConditionChecker.isSatisfied(this.context);
        boolean has_valid_identifier = !TextUtils.isEmpty(version) && id > 0;

        if (use_cache && has_valid_identifier) {
            SessionManager.SessionInfo info = new SessionManager.SessionInfo();
            info.sessionId = id;
            info.sessionToken = version;
            return info;
        } else {
            // info is filled in by sendSessionRequestWithResult, and the sized-request calls
            // around it share reqId.
            SessionManager.SessionInfo info = new SessionManager.SessionInfo();
            String reqId = CacheManager.getInstance()
                                        .startSizedRequest(this.connection.host,
                                                            this.connection.port,
                                                this.connection.type);

            int resultCode = SessionManager.sendSessionRequestWithResult(this.context,
                    this.connection, info);

            CacheManager.getInstance().completeSizedRequest(reqId, resultCode);

            // A nonzero result is dispatched with its code, the session is cleared and reason 3
            // sent. The null return tells connectWithRetry to give up.
            if (resultCode != 0) {
                Bundle bundle = new Bundle();
                String errorKey = XorStringCodec.xorTransform("").intern();
                bundle.putInt(errorKey, resultCode);
                String action = XorStringCodec.xorTransform("").intern();
                ConnectionController.getInstance().dispatch(this.context, action, bundle);
                clearSession();
                notifyDisconnect(3);
                return null;
            }
            // On success, the count kept by IdentitySync is reset before the update is dispatched.
            IdentitySync.resetCachedCount(this.context);
            Bundle emptyBundle = null;
            String updateAction = XorStringCodec.xorTransform("").intern();
            ConnectionController.getInstance().dispatch(this.context, updateAction, emptyBundle);
            return info;
        }
    }

    private void clearSession() {
        SessionManager.updateIdentifiers(this.context);
    }

    @Override
    public void run() {
        String successMsg = XorStringCodec.xorTransform("").intern();
        String errorMsg = XorStringCodec.xorTransform("").intern();
        String threadInfo = new StringBuilder(
                XorStringCodec.xorTransform("").intern())
                .append(Thread.currentThread().getId())
                .toString();
        String logTag = XorStringCodec.xorTransform("").intern();
        Logger2.fileInfo(logTag, threadInfo);
        try {
            // running becomes false as soon as login returns, whether or not it succeeded.
            boolean isLoggedIn = login(this.context);
            this.running.set(false);

            // This return skips the notifyDisconnect at the end of run, so whether a notice goes
            // out depends on which path inside login ended it.
            if (!isLoggedIn) {
                Logger2.fileDebug(logTag,
                        XorStringCodec.xorTransform("")
                                .intern());
                // 登录失败时已在login中通知断开
                this.running.set(false);
                return;
            } else {
                // stopped is only checked between packets, so setting it does not interrupt a read
                // already in progress.
                while (!this.stopped) {
                    Logger2.debugWithPrefix(logTag,
                            XorStringCodec.xorTransform("")
                                    .intern());

                    ByteBuffer packet = null;
                    try {
                        packet = this.connection.readPacket();
                    } catch (ErrorCodeException ex) {
                        Logger2.fileWarnWithPrefix(logTag, errorMsg + ex + successMsg);

                        SessionManager.ReportSender
                                .sendReport(this.context,
                                        1200,
                                        errorMsg + ex + successMsg);
                        break;
                    }

                    // Each packet is queued before its size is logged.
                    submitPacket(this.connection, packet);

                    String packetSize = new StringBuilder(
                            XorStringCodec.xorTransform("")
                                    .intern())
                            .append(packet.array().length)
                            .append(XorStringCodec.xorTransform("").intern())
                            .append(PackageInfoCache.getPackageName(this.context))
                            .toString();

                    Logger2.fileDebug(logTag, packetSize);
                }
            }
        } catch (Throwable err) {
            this.running.set(false);
            Logger2.fileErrorAlias(logTag,
                    XorStringCodec.xorTransform("")
                            .intern(),
                    err);
        }
        this.running.set(false);
        if (this.stopped) {
            Logger2.fileDebug(logTag,
                    XorStringCodec.xorTransform("")
                            .intern());
        }
        // Reason 1 is sent both after stop ends the loop and after a read failure.
        notifyDisconnect(1);
    }

    /**
     * Closes the connection quietly, then dispatches a Bundle holding the failed flag, the serial
     * and the reason. Finally it reports the reason to CacheManager along with the connection's
     * host, port and type. The reasons used in this class are 1 (connect failure or end of run), 2
     * (negative session result), 3 (failed identifier request) and 4 (retries spent).
     */
    public void notifyDisconnect(int reason) {
        String logTag = XorStringCodec.xorTransform("").intern();
        String logMsg = XorStringCodec.xorTransform("").intern();
        Logger2.fileDebug(logTag, logMsg);
        CommonUtils.closeQuietly(this.connection);
        Bundle bundle = new Bundle();

        String boolKey = XorStringCodec.xorTransform("").intern();
        bundle.putBoolean(boolKey, this.failed);

        String serialKey = XorStringCodec.xorTransform("").intern();
        bundle.putInt(serialKey, this.serial);

        String reasonKey = XorStringCodec.xorTransform("").intern();
        bundle.putInt(reasonKey, reason);

        String action = XorStringCodec.xorTransform("").intern();
        ConnectionController.getInstance().dispatch(this.context, action, bundle);

        CacheManager.getInstance().reportExtra(connection.host,
                connection.port,
                connection.type, reason);
    }

    public void start() {
        String exceptionMsg = XorStringCodec.xorTransform("").intern();
        // running is set true before scheduling, so isRunning already returns true while the task
        // is queued. A scheduling error is only logged.
        synchronized (this) {
            try {
                this.running.set(true);
                String taskGroup = XorStringCodec.xorTransform("")
                        .intern();
                TaskExecutor.execute(taskGroup, this);
            } catch (Throwable t) {
                String logTag = XorStringCodec.xorTransform("")
                        .intern();
                String errorDetail = new StringBuilder(exceptionMsg)
                        .append(t).toString();
                Logger2.fileWarn(logTag, errorDetail);
            }
        }
    }

    /**
     * Synchronized with start on this worker. It sets stopped first, so run and connectWithRetry
     * see it, then closes the connection and cancels the executor task by id.
     */
    public synchronized void stop() {
        String logTag = XorStringCodec.xorTransform("").intern();
        String logMsg = XorStringCodec.xorTransform("").intern();
        Logger2.fileDebug(logTag, logMsg);
        this.stopped = true;
        this.running.set(false);
        CommonUtils.closeQuietly(this.connection);
        String taskId = XorStringCodec.xorTransform("").intern();
        TaskExecutor.cancel(taskId);
    }

    public boolean isRunning() {
        return this.running.get();
    }

    public BaseConnection getConnection() {
        return this.connection;
    }

    public int getSerial() {
        return this.serial;
    }
}
