/*
 * Reads incoming messages on a worker thread. work() loops while running, not interrupted and not
 * finished. Each pass decodes one message from the SocketInput through the codec chain, queues it
 * on the ThreadPool and wakes the pool to process it. The first Throwable stops the loop and
 * records an error, unless stop() has already set status c. onEnded() then tells the
 * ReaderListener either that reading stopped or, when a message was recorded, that it failed.
 */
package com.igexin.net.transport;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.base.lib.net.socket.transport.listener.ReaderListener;
import com.igexin.codec.ThreadPool;
import com.igexin.core.kit.common.BaseCodec;
import com.igexin.push.connect.protocol.BaseProtocol;

public final class e extends SocketWorker {
    private static final String EMPTY = "";
    public static final int TYPE_ID = -2035;
    private byte[] buffer;
    /**
     * May be null; onEnded checks it before each callback.
     */
    ReaderListener listener;
    protected BaseCodec currentCodec;
    protected SocketInput input;

    public e(SocketInput reader, BaseCodec codec) {
        super(TYPE_ID, codec);
        currentCodec = codec;
        input = reader;
    }

    private void setListener(ReaderListener callback) {
        this.listener = callback;
    }

    @Override
    public final void onEnded() {
        super.onEnded();
        PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        if (this.listener != null) {
            // Any status other than b, the one set on failure, is reported as a normal stop,
            // including success and a stop() call.
            if (status != SocketWorker.Status.b) {
                this.listener.onStopped();
            } else if (!TextUtils.isEmpty(this.errorMessage)) {
                this.listener.onError(new Exception(this.errorMessage));
            }
        }
        if (this.buffer != null) {
            this.buffer = null;
        }
        this.listener = null;
    }

    @Override
    public final void work() throws Exception {
        super.work();
        Thread currentThread = Thread.currentThread();
        PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern()).append(currentThread).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
        // The loop conditions are checked again only after each decode returns, so stop() takes
        // effect between messages.
        while (running && !currentThread.isInterrupted() && !finished) {
            try {
                // decode the next incoming message and hand it to the task queue
                BaseProtocol message = (BaseProtocol) this.currentCodec.decodeChain(this.input);
                // A null decode result is logged, and the loop goes on reading.
                if (message != null) {
                    ThreadPool.getInstance().enqueueObject(message);
                    ThreadPool.getInstance().wakeUp();
                } else {
                    PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                }
                // Status a is set after every successful pass, including one that decoded nothing.
                status = SocketWorker.Status.a;
            } catch (Throwable t) {
                // Any failure, including a closed stream, ends reading for good; this worker has
                // no retry.
                running = false;
                if (status != SocketWorker.Status.c) {
                    status = SocketWorker.Status.b;
                    // A failure whose message equals one fixed text is given a fixed error text;
                    // every other failure uses the Throwable's toString.
                    errorMessage = (t.getMessage() != null && t.getMessage().equals(XorStringCodec._se_v1("").intern())) ? XorStringCodec._se_v1("").intern() : t.toString();
                }
                PushLogger.logException(t);
            }
        }
        finished = true;
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
    }

    @Override
    public final int workerTypeId() {
        return TYPE_ID;
    }

    @Override
    public final void stop() {
        running = false;
        status = SocketWorker.Status.c;
    }
}
