/*
 * Manages one push socket connection: a connector worker opens the socket, and a reader and a
 * writer worker are then started on it, all run through ThreadPool. Worker callbacks mostly post
 * messages to the shared handler, with what set to a ConnectionEvent constant minus one, rather
 * than changing fields themselves. Sent tasks that carry a timeout wait in pending, sorted by
 * deadline, and a delayed TASK_TIMEOUT message leads to dispatchTasks, which drops tasks and may
 * reconnect. The scheduled flag lets only one RECONNECT message be posted until markDisconnected
 * clears it. Teardown goes through clearTasks, closeConnections and clearChannels.
 */
package com.igexin.net.transport;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.core.kit.common.BaseCodec;
import com.igexin.codec.ThreadPool;
import com.igexin.base.lib.net.socket.transport.listener.ConnectorListener;
import com.igexin.base.lib.net.socket.transport.listener.ReaderListener;
import com.igexin.base.lib.net.socket.transport.listener.WriterListener;
import com.igexin.push.connect.ClientManager;
import com.igexin.push.connect.event.ConnectEvent;
import com.igexin.push.connect.event.DisconnectEvent;
import com.igexin.push.core.CoreContext;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * description：负责网络连接的上层业务
 */

public final class ConnectionManager {

    private static final String EMPTY = "";

    /**
     * Guards pending and delay; scheduleTask, dispatchTasks and clearTasks each take it before
     * touching the list.
     */
    static final Object queueLock = new Object();
    protected Lock lock;
    /**
     * The lock is assigned inside this same initializer, so the condition is always bound to it;
     * enqueue signals every thread waiting on notEmpty after offering a task.
     */
    protected Condition notEmpty = (lock = new ReentrantLock()).newCondition();
    /**
     * Sent tasks awaiting a timeout check, kept sorted by orderComparator so the earliest deadline
     * is at index 0.
     */
    final List<SocketTask> pending = new ArrayList<>();

    /**
     * Holder is loaded on the first getInstance call, so the single instance is created lazily,
     * and the JVM's class initialization makes that creation happen once.
     */
    static final class Holder {
        private static final ConnectionManager instance = new ConnectionManager();

        private Holder() {
        }
    }

    /**
     * True once a RECONNECT message is posted; only markDisconnected sets it back to false.
     */
    private final AtomicBoolean scheduled = new AtomicBoolean(false);

    public static ConnectionManager getInstance() {
        return Holder.instance;
    }

    /**
     * Tasks waiting to be sent; a concurrent queue, so clearTasks can iterate and clear it without
     * holding the lock.
     */
    protected ConcurrentLinkedQueue<SocketTask> outbox = new ConcurrentLinkedQueue<>();

    /**
     * Taken once at construction; every connection event in this class is posted to this handler.
     */
    final Handler handler = CoreContext.Holder.getInstance().handler;

    private ConnectionManager() {
    }

    /**
     * Appends a fixed suffix to the given message, which must be a String or the cast throws, logs
     * it, then asks for a reconnect.
     */
    private void notifyError(Object obj) {
        String message = ((String) obj) + XorStringCodec._se_v1(EMPTY).intern();
        PushLogger.debugTagged(XorStringCodec._se_v1(EMPTY).intern(), message);
        postReconnect();
    }

    /**
     * The lock is held around offer because signalAll requires it; without it the condition throws
     * IllegalMonitorStateException. If lock() itself fails, the unlock in finally throws too, and
     * that is caught and logged.
     */
    final void enqueue(SocketTask task) {
        try {
            this.lock.lock();
            outbox.offer(task);
            this.notEmpty.signalAll();
        } catch (Exception e) {
            PushLogger.logException(e);
        } finally {
            try {
                this.lock.unlock();
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }
    }

    private BaseCodec codec;

    /**
     * Stores the codec for channels created later and pushes it into any live reader and writer so
     * they switch at once.
     */
    public final void setCodec(BaseCodec codec) {
        this.codec = codec;
        // Local copies keep a concurrent clearChannels, which nulls these fields, from causing a
        // null dereference between the check and the assignment.
        final e r = reader;
        if (r != null) {
            r.currentCodec = codec;
        }
        final g w = writer;
        if (w != null) {
            w.currentCodec = codec;
        }
    }

    /**
     * Pieces of the current connection; each is null when absent, and clearChannels resets all
     * four.
     */
    b connector;
    Socket socket;
    g writer;
    e reader;
    /**
     * Set after closeIfIdle reports a disconnect and cleared by onReconnected, so an idle
     * disconnect is reported once per cycle.
     */
    boolean paused;

    /**
     * Returns false while any worker exists and is unfinished. Otherwise it clears all channel
     * fields as a side effect and returns true; for example, a finished reader with a null writer
     * and connector counts as idle and is dropped.
     */
    final boolean isIdle() {
        final b currentConnector = connector;
        final boolean connectorRunning = currentConnector != null && !currentConnector.finished;
        final e currentReader = reader;
        final boolean readerRunning = currentReader != null && !currentReader.finished;
        final g currentWriter = writer;
        final boolean writerRunning = currentWriter != null && !currentWriter.finished;
        if (connectorRunning || readerRunning || writerRunning) {
            return false;
        }
        clearChannels();
        return true;
    }

    public final synchronized void onStarted() {
        PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), XorStringCodec._se_v1(EMPTY).intern());
        handler.sendEmptyMessage(ConnectionEvent.STARTED - 1);
    }

    final synchronized void onReconnected() {
        handler.sendEmptyMessage(ConnectionEvent.RECONNECTED - 1);
        paused = false;
    }

    /**
     * getAndSet lets only the first of several failing workers post RECONNECT; later errors are
     * absorbed until markDisconnected clears the flag.
     */
    final void postReconnect() {
        if (!scheduled.getAndSet(true)) {
            handler.sendEmptyMessage(ConnectionEvent.RECONNECT - 1);
        }
    }

    /**
     * Re-arms postReconnect, sets the network mode to DISCONNECTED, then queues a DisconnectEvent
     * on ThreadPool and wakes it to process the event.
     */
    public final void markDisconnected() {
        scheduled.set(false);
        CoreContext.Holder.getInstance();
        com.igexin.push.network.ConnectionManager.setMode(ConnectionEvent.DISCONNECTED);
        ThreadPool.getInstance().enqueueObject(new DisconnectEvent());
        ThreadPool.getInstance().wakeUp();
    }

    private static void markReconnecting() {
        CoreContext.Holder.getInstance();
        com.igexin.push.network.ConnectionManager.setMode(ConnectionEvent.RECONNECT);
    }

    /**
     * Same as reset: logs, then posts RECONNECT only if none is already outstanding.
     */
    public final synchronized void reconnect() {
        PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), XorStringCodec._se_v1(EMPTY).intern());
        PushLogger.filelogFormatted(XorStringCodec._se_v1(EMPTY).intern(), new Object[0]);
        postReconnect();
    }

    public final synchronized void reset() {
        PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), XorStringCodec._se_v1(EMPTY).intern());
        PushLogger.filelogFormatted(XorStringCodec._se_v1(EMPTY).intern(), new Object[0]);
        postReconnect();
    }

    /**
     * Stops each existing worker and closes the socket if still open, but leaves the fields set;
     * they are dropped later, when isIdle sees every worker finished. Errors from close are
     * logged, not thrown.
     */
    final void closeConnections() {
        PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), XorStringCodec._se_v1(EMPTY).intern());
        PushLogger.filelogFormatted(XorStringCodec._se_v1(EMPTY).intern(), new Object[0]);
        b c = connector;
        if (c != null) {
            c.stop();
        }
        g w = writer;
        if (w != null) {
            w.stop();
        }
        e r = reader;
        if (r != null) {
            r.stop();
        }
        Socket s = socket;
        if (s != null) {
            try {
                if (!s.isClosed()) {
                    socket.close();
                }
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }
    }

    /**
     * Drops all tasks first. If any worker exists and isIdle finds one still running, the workers
     * are stopped; if none exist, or all have finished, which makes isIdle clear them, the
     * disconnect is reported right away.
     */
    private void finishIfIdle() {
        clearTasks();
        final boolean hasConnector = connector != null;
        final boolean hasWriter = writer != null;
        final boolean hasReader = reader != null;
        if ((hasConnector || hasWriter || hasReader) && !isIdle()) {
            closeConnections();
        } else {
            markDisconnected();
        }
    }

    /**
     * A new connector is created only when there is no open socket and no connector yet; otherwise
     * the current state is just logged, so repeated calls never start a second connector.
     */
    void startConnector() {
        final Socket current = socket;
        final boolean open = current != null && !current.isClosed();
        if (!open && connector == null) {
            PushLogger.filelogFormatted(XorStringCodec._se_v1(EMPTY).intern(), new Object[0]);
            connector = new b(new ConnectorListener() {

                @Override
                public final void onError(Exception e) {
                    String message = XorStringCodec._se_v1(EMPTY).intern() + e.toString();
                    PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), message);
                    PushLogger.filelogFormatted(XorStringCodec._se_v1(EMPTY).intern() + e.toString(), new Object[0]);
                    postReconnect();
                }

                @Override
                public final void onStopped() {
                    PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), XorStringCodec._se_v1(EMPTY).intern());
                    handler.sendEmptyMessage(ConnectionEvent.STOPPED - 1);
                }

                // The connected socket travels to the handler in Message.obj under the CONNECTED
                // code.
                @Override
                public final void onConnected(Socket s) {
                    Message message = Message.obtain();
                    message.obj = s;
                    message.what = ConnectionEvent.CONNECTED - 1;
                    handler.sendMessage(message);
                }

                @Override
                public final void onCancelled() {
                    handler.sendEmptyMessage(ConnectionEvent.CONNECT_CANCELLED - 1);
                }
            });
            ThreadPool.getInstance().execute(connector, true);
        } else {
            String prefix = XorStringCodec._se_v1(EMPTY).intern();
            String separator = XorStringCodec._se_v1(EMPTY).intern();
            String text = prefix + open + separator + connector;
            PushLogger.filelogFormatted(text, new Object[0]);
        }
    }

    /**
     * Wraps the socket's input stream with the current codec; getInputStream throws on a closed
     * socket, and connect handles that.
     */
    private void startReader(Socket s) throws Exception {
        reader = new e(new SocketInput(s.getInputStream()), codec);
        reader.listener = new ReaderListener() {

            @Override
            public final void onCancelled() {
            }
            @Override
            public final void onStopped() {
                handler.sendEmptyMessage(ConnectionEvent.STOPPED - 1);
            }
            @Override
            public final void onError(Exception e) {
                String message = XorStringCodec._se_v1(EMPTY).intern() + e.toString();
                PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), message);
                PushLogger.filelogFormatted(XorStringCodec._se_v1(EMPTY).intern() + e.toString(), new Object[0]);
                // One particular error message is handed to ClientManager instead of reconnecting;
                // the null check keeps equals from being called on a missing message.
                if (e.getMessage() != null && e.getMessage().equals(XorStringCodec._se_v1(EMPTY).intern())) {
                    ClientManager.Holder.getInstance().handleReadFailure();
                    return;
                }
                postReconnect();
            }
        };
        ThreadPool.getInstance().execute(reader, true);
    }

    /**
     * Each task the writer reports as sent goes to scheduleTask, so its timeout starts counting
     * only after sending.
     */
    private void startWriter(Socket socket) throws Exception {
        writer = new g(new SocketOutput(socket.getOutputStream()), codec);
        writer.listener = new WriterListener() {
            @Override
            public final void onStopped() {
                handler.sendEmptyMessage(ConnectionEvent.STOPPED - 1);
            }
            @Override
            public final void onSent(SocketTask task) {
                scheduleTask(task);
            }
            @Override
            public final void onError(Exception e) {
                String message = XorStringCodec._se_v1(EMPTY).intern() + e.toString();
                PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), message);
                PushLogger.filelogFormatted(XorStringCodec._se_v1(EMPTY).intern() + e.toString(), new Object[0]);
                postReconnect();
            }
        };
        ThreadPool.getInstance().execute(writer, true);
    }

    /**
     * Detaches the streams from the workers and nulls every reference, which lets startConnector
     * build a fresh connector next time.
     */
    private void clearChannels() {
        final g w = writer;
        if (w != null) {
            w.output = null;
            writer = null;
        }
        final e r = reader;
        if (r != null) {
            r.input = null;
            reader = null;
        }
        connector = null;
        socket = null;
    }

    /**
     * Reports the disconnect only the first time the manager is found idle while not paused.
     */
    private void closeIfIdle() {
        if (isIdle() && !paused) {
            markDisconnected();
            paused = true;
        }
    }

    /**
     * The pending timeout message is removed first, so a queued check does not run against the
     * lists being emptied. Every task in pending and outbox is finished before its list is
     * cleared.
     */
    final void clearTasks() {
        handler.removeMessages(ConnectionEvent.TASK_TIMEOUT - 1);
        ThreadPool.getInstance().cancelAll();
        PushLogger.filelogFormatted(XorStringCodec._se_v1(EMPTY).intern(), new Object[0]);
        synchronized (queueLock) {
            if (!pending.isEmpty()) {
                for (SocketTask task : pending) {
                    task.finish();
                }
                pending.clear();
            }
        }
        if (!outbox.isEmpty()) {
            for (SocketTask task : outbox){
                task.finish();
            }
            outbox.clear();
        }
    }

    /**
     * Milliseconds until the next timeout check, written under queueLock; -1 in dispatchTasks
     * means no live task was found.
     */
    long delay;

    /**
     * Returns early if the connector reports status c. Otherwise it records the socket, queues a
     * ConnectEvent, then starts the reader before the writer; any exception, including one from
     * reading the connector's status, is logged and turned into a reconnect request.
     */
    final void connect(Socket socket) {
        try {
            if (connector.status == SocketWorker.Status.c) {
                return;
            }
            this.socket = socket;
            ThreadPool.getInstance().enqueueObject(new ConnectEvent());
            ThreadPool.getInstance().wakeUp();
            startReader(socket);
            startWriter(socket);
        } catch (Exception e) {
            PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1(EMPTY).intern()).append(e.toString()).toString(), new Object[0]);
            String message = new StringBuilder(XorStringCodec._se_v1(EMPTY).intern()).append(e.toString()).toString();
            PushLogger.errorTagged(XorStringCodec._se_v1(EMPTY).intern(), message);
            postReconnect();
        }
    }

    private boolean isSocketOpen() {
        Socket current = socket;
        return current != null && !current.isClosed();
    }

    /**
     * Tasks without a positive timeout or a checker are finished at once. Others are stamped with
     * the current time, added, and sorted; delay is the head task's timeout converted to
     * milliseconds, e.g. 10 seconds gives 10000. A message is posted only when the list held no
     * other task, since an earlier message already covers a non-empty list.
     */
    private void scheduleTask(SocketTask task) {
        if (task.timeout <= 0 || task.timeoutChecker == null) {
            task.finish();
            return;
        }
        task.startTime = System.currentTimeMillis();
        synchronized (queueLock) {
            pending.add(task);
            Collections.sort(pending, orderComparator);
            delay = TimeUnit.SECONDS.toMillis(pending.get(0).timeout);
            if (delay > 0 && pending.size() == 1) {
                StringBuilder text = new StringBuilder();
                text.append(XorStringCodec._se_v1(EMPTY).intern());
                text.append(task.toString());
                text.append(XorStringCodec._se_v1(EMPTY).intern());
                text.append(task.payload.getClass().getName());
                text.append(XorStringCodec._se_v1(EMPTY).intern());
                text.append(delay);
                PushLogger.filelogFormatted(text.toString(), new Object[0]);
                Message obtain = Message.obtain();
                obtain.what = ConnectionEvent.TASK_TIMEOUT - 1;
                obtain.obj = task.payload.getClass().getSimpleName();
                handler.sendMessageDelayed(obtain, delay);
            }
        }
    }

    /**
     * Drops the first timed-out pending task and reconnects, or else drops the earliest task
     * and schedules the next timeout check.
     */
    public final void dispatchTasks(String str) {
        boolean requestStart = false;
        long now = System.currentTimeMillis();
        synchronized (queueLock) {
            StringBuilder text = new StringBuilder();
            text.append(XorStringCodec._se_v1(EMPTY).intern());
            text.append(str);
            text.append(XorStringCodec._se_v1(EMPTY).intern());
            PushLogger.filelogFormatted(text.toString(), new Object[0]);
            String name = null;
            // Reset to -1 so the smallest remaining time found among the checked tasks can replace
            // it.
            delay = -1;
            Iterator<SocketTask> iterator = pending.iterator();
            // The loop stops at the first timed-out task; before that it keeps the shortest
            // remaining time and that task's payload class name.
            while (iterator.hasNext()) {
                SocketTask task = iterator.next();
                if (task.timeoutChecker.isTimedOut(now, task)) {
                    requestStart = true;
                    task.finish();
                    task.timeoutChecker.onTimeout();
                    iterator.remove();
                    break;
                } else {
                    long millis = task.timeoutChecker.remaining(now, task);
                    if (delay < 0 || delay > millis) {
                        delay = millis;
                        name = task.payload.getClass().getSimpleName();
                    }
                }
            }
            // Any other queued check is dropped, so at most the one posted below stays pending.
            handler.removeMessages(ConnectionEvent.TASK_TIMEOUT - 1);
            if (!requestStart) {
                // With nothing expired, the head task is still finished and removed. Trace: A with
                // 3000 ms left and B with 5000 ms left gives delay 3000; A is removed, size is 1,
                // and the next check is posted after 3000 ms.
                if (pending.size() > 0) {
                    SocketTask first = pending.get(0);
                    first.finish();
                    ThreadPool.getInstance().remove(first);
                    pending.remove(first);
                    StringBuilder removedText = new StringBuilder();
                    removedText.append(XorStringCodec._se_v1(EMPTY).intern());
                    removedText.append(first.toString());
                    removedText.append(XorStringCodec._se_v1(EMPTY).intern());
                    removedText.append(first.payload.getClass().getSimpleName());
                    PushLogger.filelogFormatted(removedText.toString(), new Object[0]);
                }
                int size = pending.size();
                StringBuilder sizeText = new StringBuilder();
                sizeText.append(XorStringCodec._se_v1(EMPTY).intern()).append(size);
                PushLogger.filelogFormatted(sizeText.toString(), new Object[0]);
                if (size > 0 && delay > 0 && !TextUtils.isEmpty(name)) {
                    StringBuilder nextText = new StringBuilder();
                    nextText.append(XorStringCodec._se_v1(EMPTY).intern());
                    nextText.append(name);
                    nextText.append(XorStringCodec._se_v1(EMPTY).intern());
                    nextText.append(delay);
                    PushLogger.filelogFormatted(nextText.toString(), new Object[0]);
                    Message obtain = Message.obtain();
                    obtain.what = ConnectionEvent.TASK_TIMEOUT - 1;
                    obtain.obj = name;
                    handler.sendMessageDelayed(obtain, delay);
                }
            } else {
                // A timed-out task was found: its checker has already been told, and a reconnect
                // is requested.
                String timeoutText = XorStringCodec._se_v1(EMPTY).intern();
                PushLogger.filelogFormatted(timeoutText, new Object[0]);
                reconnect();
            }
        }
    }

    /**
     * Orders tasks by deadline, timeout in seconds converted to milliseconds plus startTime, with
     * nulls last. A task with timeout 5 started at 1000 has deadline 6000; one with timeout 2
     * started at 3500 has deadline 5500 and sorts first.
     */
    final Comparator<SocketTask> orderComparator = new Comparator() {

        // Applies the same ordering as compare, on typed arguments.
        private static int compareTasks(SocketTask task1, SocketTask task2) {
            if (task1 == null) {
                return 1;
            } else if (task2 == null) {
                return -1;
            }
            return Long.compare(TimeUnit.SECONDS.toMillis(task1.timeout) + task1.startTime, TimeUnit.SECONDS.toMillis(task2.timeout) + task2.startTime);
        }

        @Override
        public final int compare(Object obj1, Object obj2) {
            SocketTask task = (SocketTask) obj1;
            SocketTask task2 = (SocketTask) obj2;
            if (task == null) {
                return 1;
            } else if (task2 == null) {
                return -1;
            }
            return Long.compare(TimeUnit.SECONDS.toMillis(task.timeout) + task.startTime, TimeUnit.SECONDS.toMillis(task2.timeout) + task2.startTime);
        }
    };

}
