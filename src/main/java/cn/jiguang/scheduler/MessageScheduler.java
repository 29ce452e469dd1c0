/*
 * Runs callbacks keyed by a message id on one background looper thread, through an Android
 * Handler. init must be called first: it starts the HandlerThread and creates the handler, and
 * until then every scheduling call does nothing. schedule and replace store the callback in a
 * concurrent map under its id and post an empty delayed message with that id; at most one message
 * per id is pending, because a pending one is removed first. When the message arrives,
 * MessageHandler looks the callback up and runs it, then either posts the id again (mode 1), keeps
 * it registered (mode 3), or removes it (any other mode). cancel removes both the callback and its
 * pending message.
 */
package cn.jiguang.scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control3.Logger2;

import java.util.concurrent.ConcurrentHashMap;

public class MessageScheduler {
    private Handler handler;
    /**
     * Set only by a successful init; later init calls then do nothing.
     */
    private boolean started;
    private HandlerThread thread;
    /**
     * Concurrent map because callers write it from their own threads while the handler thread
     * reads and removes entries.
     */
    private ConcurrentHashMap<Integer, MessageCallback> tasks;

    private MessageScheduler() {
        started = false;
        this.tasks = new ConcurrentHashMap();
    }

    public static MessageScheduler getInstance() {
        return Holder.instance;
    }

    /**
     * Registering under an id replaces any earlier callback for that id. The delay field is stored
     * on the callback, but repeats in handleMessage use the controller interval instead.
     */
    private void postTask(int mode, int what, long delay, MessageCallback messageCallback) {
        StringBuilder sb;
        if (this.handler != null) {
            messageCallback.delay = delay;
            messageCallback.mode = mode;
            this.tasks.put(what, messageCallback);
            if (this.handler.hasMessages(what)) {
                String tag =
                        XorStringCodec.xorTransform("").intern();
                sb = new StringBuilder();
                sb.append(
                        XorStringCodec.xorTransform("").intern());
                sb.append(what);
                Logger2.warn(tag, sb.toString());
                this.handler.removeMessages(what);
            }
            this.handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Mode 1: the first run comes after delay, and each later run comes after the controller
     * interval.
     */
    public void schedule(int what, long delay, MessageCallback messageCallback) {
        postTask(1, what, delay, messageCallback);
    }

    /**
     * Synchronized so concurrent first calls create only one thread and handler.
     */
    public synchronized void init(Context context) {
        if (!this.started) {
            // A null context leaves started false, so a later call with a real context can still
            // start the scheduler.
            if (context == null) {
                Logger2.debug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            } else {
                Logger2.debug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                try {
                    // The thread is reused when it is still alive and created again only if it is
                    // missing or has ended.
                    if (this.thread == null || !this.thread.isAlive()) {
                        this.thread = new HandlerThread(XorStringCodec.xorTransform("").intern()) {
                            public void run() {
                                try {
                                    super.run();
                                } catch (RuntimeException e) {
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(
                                            XorStringCodec.xorTransform("").intern());
                                    sb.append(e);
                                    sb.append(XorStringCodec.xorTransform("").intern());
                                    sb.append(Thread.currentThread().getName());
                                    sb.append(XorStringCodec.xorTransform("").intern());
                                    sb.append(Thread.currentThread().getId());
                                    Logger2.error(XorStringCodec.xorTransform("").intern(), sb.toString());
                                }
                            }
                        };
                        this.thread.start();
                    }

                    // getLooper waits for the thread to prepare its looper and returns null if the
                    // thread has already ended; the main looper is then used.
                    this.handler = new MessageHandler(this.thread.getLooper() == null ? Looper.getMainLooper() : this.thread.getLooper());
                } catch (Exception e) {
                    // If the thread cannot be set up, callbacks run on the main thread instead.
                    this.handler = new MessageHandler(Looper.getMainLooper());
                }
                this.started = true;
            }
        }
    }

    public boolean isScheduled(int i) {
        // The field is read once, so the null check and hasMessages use the same handler.
        Handler currentHandler = this.handler;
        if (currentHandler == null) {
            return false;
        }
        return currentHandler.hasMessages(i);
    }

    public void cancel(int what) {
        if (this.handler != null) {
            this.tasks.remove(Integer.valueOf(what));
            this.handler.removeMessages(what);
        }
    }

    /**
     * Mode 2, so the callback is removed after it runs once. Unlike postTask, this does not store
     * the delay on the callback.
     */
    public void replace(int what, long delay, MessageCallback messageCallback) {
        StringBuilder sb;
        if (this.handler != null) {
            messageCallback.mode = 2;
            this.tasks.put(what, messageCallback);
            boolean hasMessages = this.handler.hasMessages(what);
            String tag =
                    XorStringCodec.xorTransform("").intern();
            if (hasMessages) {
                sb = new StringBuilder();
                sb.append(XorStringCodec.xorTransform("").intern());
                sb.append(what);
                Logger2.debug(tag, sb.toString());
                this.handler.removeMessages(what);
            } else {
                sb = new StringBuilder();
                sb.append(XorStringCodec.xorTransform("").intern());
                sb.append(what);
                Logger2.debug(tag, sb.toString());
            }
            this.handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * If onMessage throws, the catch below skips the repeat or removal step, so a mode 1
         * callback stops repeating and a mode 2 callback stays in the map.
         */
        public void handleMessage(Message message) {
            String tag =
                    XorStringCodec.xorTransform("").intern();
            try {
                MessageCallback messageCallback = (MessageCallback) MessageScheduler.this.tasks.get(Integer.valueOf(message.what));
                if (messageCallback != null) {
                    messageCallback.onMessage(message);
                    // mode 1 repeats at the configured interval; mode 3 stays registered after firing
                    if (messageCallback.mode == 1) {
                        // The interval is taken in seconds: an interval of 60 posts the next run
                        // after 60000 ms.
                        sendEmptyMessageDelayed(message.what, (long) (ConnectionController.getInstance().getInterval() * 1000));
                    } else if (messageCallback.mode != 3) {
                        MessageScheduler.this.tasks.remove(Integer.valueOf(message.what));
                    }
                } else {
                    // Reached when a message arrives for an id that has no callback registered; it
                    // is logged and dropped.
                    StringBuilder sb = new StringBuilder();
                    sb.append(
                            XorStringCodec.xorTransform("").intern());
                    sb.append(message.what);
                    Logger2.warn(tag, sb.toString());
                }
            } catch (Throwable throwable) {
                StringBuilder sb = new StringBuilder();
                sb.append(
                        XorStringCodec.xorTransform("").intern());
                sb.append(throwable);
                Logger2.warn(tag, sb.toString());
            }
        }
    }

    /**
     * The instance is created on first use of getInstance, and the JVM's class initialization
     * makes that creation thread-safe.
     */
    private static final class Holder {
        private static final MessageScheduler instance = new MessageScheduler();

        private Holder() {
        }
    }
}
