/*
 * Sends queued tasks on a worker thread. work() takes the ConnectionManager's lock and waits on
 * its notEmpty condition until the shared outbox holds an item. It then polls the item, notifies
 * the WriterListener, encodes the payload through the codec chain, and writes and flushes it to
 * the SocketOutput stream. stop() clears running and signals notEmpty under the same lock, so a
 * waiting loop wakes, sees running false and exits. The first encode or write failure stops the
 * loop and records an error unless stop() set status c. onEnded() reports a stop or an error to
 * the listener.
 */
package com.igexin.net.transport;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.base.lib.net.socket.transport.listener.WriterListener;
import com.igexin.core.kit.common.BaseCodec;

public final class g extends SocketWorker {

    private static final String EMPTY = "";
    public static final int TYPE_ID = -2036;
    /**
     * May be null; every callback checks it first.
     */
    WriterListener listener;
    protected BaseCodec currentCodec;
    protected SocketOutput output;

    public g(SocketOutput writer, BaseCodec codec) {
        super(TYPE_ID, codec);
        currentCodec = codec;
        output = writer;
    }

    private void setListener(WriterListener callback) {
        this.listener = callback;
    }

    @Override
    public final void onEnded() {
        super.onEnded();
        PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
        if (this.listener != null) {
            if (status != SocketWorker.Status.b) {
                this.listener.onStopped();
            } else if (!TextUtils.isEmpty(this.errorMessage)) {
                this.listener.onError(new Exception(this.errorMessage));
            }
        }
        this.listener = null;
    }

    @Override
    public final void work() throws Exception {
        super.work();
        Thread currentThread = Thread.currentThread();
        String prefix = XorStringCodec._se_v1("").intern();
        PushLogger.filelogFormatted(new StringBuilder(prefix).append(currentThread).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
        ConnectionManager connection = ConnectionManager.getInstance();
        while (running && !currentThread.isInterrupted() && !finished) {
            try {
                // The lock is held for the whole pass, including the encode and the socket write,
                // and is released in the finally block.
                connection.lock.lock();
                // wait until something is queued for sending
                if (connection.outbox.isEmpty() && running) {
                    connection.notEmpty.await();
                }
                SocketTask item = connection.outbox.poll();
                // running is checked again because stop() may have signalled the condition to end
                // the loop rather than to deliver an item.
                if (item != null && running && this.output != null && running) {
                    status = SocketWorker.Status.a;
                    if (this.listener != null && running) {
                        // onSent runs before the bytes are written, so the listener hears of a
                        // task even if the write then fails.
                        this.listener.onSent(item);
                    }
                    // A task without a payload is still polled and reported, but nothing is
                    // written for it.
                    if (item.payload != null) {
                        SocketOutput writer = this.output;
                        // encodeChain must return a byte array for this cast; anything else throws
                        // and ends the writer.
                        byte[] bytes = (byte[]) this.currentCodec.encodeChain(item.payload);
                        writer.stream.write(bytes, 0, bytes.length);
                        writer.stream.flush();
                    }
                    if (item.payload != null) {
                        PushLogger.filelogFormatted(new StringBuilder(prefix).append(item.payload.getClass().getName()).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
                    }
                }
            } catch (Throwable t) {
                PushLogger.logException(t);
                // An encode or write failure ends the writer, and the task already polled is not
                // put back in the outbox.
                this.running = false;
                if (this.status != SocketWorker.Status.c) {
                    this.status = SocketWorker.Status.b;
                    this.errorMessage = t.toString();
                }
            } finally {
                try {
                    connection.lock.unlock();
                } catch (Exception e) {
                    PushLogger.logException(e);
                }
            }
        }
        // Once finished is set, stop() skips signalling the condition.
        this.finished = true;
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
    }

    @Override
    public final int workerTypeId() {
        return TYPE_ID;
    }

    @Override
    public final void stop() {
        this.running = false;
        this.status = SocketWorker.Status.c;
        ConnectionManager connection = ConnectionManager.getInstance();
        try {
            // wake up the writer loop so it can exit
            if (!this.finished) {
                connection.lock.lock();
                connection.notEmpty.signalAll();
            }
        } catch (Exception e) {
            PushLogger.logException(e);
            PushLogger.errorTagged(XorStringCodec._se_v1("").intern(), e.toString());
        } finally {
            try {
                connection.lock.unlock();
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }
    }
}
