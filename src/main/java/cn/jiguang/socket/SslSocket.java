/*
 * Runs a client-side SSLEngine over a non-blocking NIO SocketChannel. connect opens the channel,
 * polls until it is connected and then drives the handshake loop. send wraps plaintext into
 * encrypted records and writes them. receive waits on the selector, unwraps incoming records into
 * appIn and copies them into the inherited output buffer until takeBuffer can hand a result back.
 * The four ByteBuffers are shared state created by initSsl and reused across calls, and netIn,
 * netOut and appIn can be swapped for larger ones when the engine reports underflow or overflow.
 * send and receive only work after connect has finished the handshake, because isConnected
 * requires it; failures come back as negative codes or ErrorCodeException, and numeric codes are
 * also passed to ReportManager.
 */
package cn.jiguang.socket;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.ConfigCache;
import cn.jiguang.control2.ErrorCodeException;
import cn.jiguang.control3.Logger2;
import cn.jiguang.net.JGTrustManager;
import cn.jiguang.report.ReportManager;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.StringDecoder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class SslSocket extends BaseConnection {
    /**
     * Protocol name passed to SSLContext.getInstance in initSsl; it is static, so every instance
     * asks for the same protocol.
     */
    public static final String protocol = StringDecoder.decode(new byte[] {});
    protected SSLContext sslContext;
    private SSLEngine engine;
    private ByteBuffer appIn; // 解密后的数据缓冲区
    private ByteBuffer netIn; // 读取的加密数据缓冲区
    private ByteBuffer plainBuffer; // 用于wrap操作的明文缓冲区
    private ByteBuffer netOut; // 用于wrap操作的加密数据缓冲区
    private boolean handshakeDone;
    /**
     * send rejects any payload whose length is greater than or equal to this value with 6026, so
     * the largest accepted payload is maxLength - 1 bytes.
     */
    private final int maxLength;

    /**
     * Only netIn is allocated here (8 KiB); the other three buffers stay null until initSsl runs,
     * which is why close null-checks each of them.
     */
    public SslSocket(int maxLength, int minSize) {
        this.maxLength = maxLength;
        this.netIn = ByteBuffer.allocate(1024 * 8);
        this.minSize = minSize;
    }

    @Override
    public synchronized int connect(String host, int port) {
        super.connect(host, port);
        int retCode = -994;
        try {
            // If initSsl fails, no channel has been opened yet; -992 is the same code a failed
            // handshake returns.
            if (!initSsl()) {
                Logger2.verbose(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return -992;
            }
            Logger2.verbose(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

            // The usual way to create a SocketChannel
            socket = SocketChannel.open();

            // The usual way to create a Selector
            selector = Selector.open();

            // Non-blocking mode makes connect return at once, so finishConnect is polled below;
            // the selector opened above is used later by doHandshake and receive.
            socket.configureBlocking(false);
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            socket.connect(socketAddress);
            long connectionTime = System.currentTimeMillis();
            // Just to wait socket connected.
            while (!socket.finishConnect()) {
                if (!running) {
                    Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return -991;
                }
                Thread.sleep(10);
                long waitTime = System.currentTimeMillis() - connectionTime;
                if (waitTime > 3000) {
                    close();
                    ReportManager.getInstance().reportCode(2);
                    return -994;
                }
            }
            // Checked again because running may have been cleared between the last poll and the
            // connection completing.
            if (!running) {
                Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return -991;
            }
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            // At this point the channel is fully connected

            handshakeDone = doHandshake(socket);
            if (!handshakeDone) {
                Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                ReportManager.getInstance().reportCode(3);
                retCode = -992;
            } else {
                // unwrapHandshake leaves netIn compacted in write mode; clearing it drops any
                // handshake leftovers so receive starts from an empty buffer.
                netIn.clear();
                Logger2.debug(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern() + host + XorStringCodec._se_v1("").intern() + port
                                + XorStringCodec._se_v1("").intern());
                retCode = 0;
            }
        } catch (Throwable exception) {
            Logger2.fileWarn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + exception);
            ReportManager.getInstance().reportCode(exception instanceof SocketTimeoutException ? 3 : 4);
            close();
            retCode = exception instanceof SocketTimeoutException ? -994 : -1000;
        }
        return retCode;
    }

    @Override
    public int send(byte[] data) {
        String exceedPrefix = XorStringCodec._se_v1("").intern();
        String lengthPrefix = XorStringCodec._se_v1("").intern();
        // Same monitor as the synchronized connect, so a send cannot interleave with connect or
        // with another send; receive does not take this lock.
        synchronized (this) {
            // Stays 103 both for null data and when trySend returns false. For example,
            // data.length == maxLength gives 6026, while a shorter payload that is written gives
            // 0.
            int retCode = 103;
            if (data != null) {
                Logger2.debug(XorStringCodec._se_v1("").intern(), lengthPrefix + data.length);
                if (data.length >= maxLength) {
                    Logger2.debug(XorStringCodec._se_v1("").intern(), exceedPrefix + maxLength);
                    retCode = 6026;
                } else if (trySend(data)) {
                    retCode = 0;
                }
            } else {
                Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                retCode = 103;
            }
            return retCode;
        }
    }

    /**
     * Returns false without closing when the connection is down or the payload is empty; any
     * exception thrown by wrapAndWrite closes the connection before false is returned.
     */
    private boolean trySend(byte[] data) {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (!isConnected()) {
                Logger2.fileWarnWithPrefix(tag, XorStringCodec._se_v1("").intern());
                return false;
            }

            // A zero-length array passes send's checks and is rejected here.
            if (data == null || data.length <= 0) {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                return false;
            }

            return wrapAndWrite(data);

        } catch (Exception e) {
            Logger2.fileWarn(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
            close();
            return false;
        }
    }

    @Override
    public ByteBuffer receive(int timeout) throws ErrorCodeException {
        if (!isConnected()) {
            throw new ErrorCodeException(-991, XorStringCodec._se_v1("").intern());
        }
        // Bytes already buffered by the base class are served first; if takeBuffer returns null,
        // the method falls through to reading from the network.
        int availableLength = available();
        if (availableLength > 0) {
            ByteBuffer result = takeBuffer(availableLength);
            if (result != null) {
                ReportManager.getInstance().reportCode(0);
                return result;
            }
        }
        try {
            boolean connected = isConnected();
            String tag = XorStringCodec._se_v1("").intern();
            if (!connected) {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                ReportManager.getInstance().reportCode(4);
                return null;
            }
            ByteBuffer buffer;
            int sum = 0;
            int length = 0;
            // 1 MiB acts as a sentinel. It is replaced by available() once receivedCount reaches
            // minSize, and the check after the loop tells whether that ever happened.
            int bufferSize = 1024 * 1024;
            while (true) {
                // For example, with minSize 16 a first read of 10 bytes leaves receivedCount at
                // 10, so report 6 is sent and the loop runs again. A later read of 20 bytes brings
                // it to 30, bufferSize becomes available(), and the next check ends the loop if
                // receivedCount has reached that value.
                if (!isConnected() || receivedCount >= bufferSize) {
                    break;
                }
                int n;
                // With a positive timeout, a select that returns 0 throws -994 with report 2; with
                // no timeout, select blocks and the loop simply tries again.
                if (timeout > 0) {
                    n = selector.select(timeout);
                } else {
                    n = selector.select();
                }
                if (n == 0) {
                    Logger2.debug(tag, XorStringCodec._se_v1("").intern() + n + XorStringCodec._se_v1("").intern() + timeout);
                    if (timeout > 0) {
                        ReportManager.getInstance().reportCode(2);
                        throw new ErrorCodeException(-994, XorStringCodec._se_v1("").intern());
                    }
                } else {
                    for (Iterator it = selector.selectedKeys().iterator(); it.hasNext();) {
                        SelectionKey key = (SelectionKey) it.next();
                        // Removing the key from the selected set lets the next select report it
                        // again when new data arrives.
                        it.remove();
                        SocketChannel keyChannel = (SocketChannel) key.channel();
                        if (!isConnected()) {
                            Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                            ReportManager.getInstance().reportCode(4);
                            return null;
                        }
                        if (key.isReadable()) {
                            // Reads are skipped while the engine is handshaking; the key stays
                            // registered, so a later select returns it again.
                            if (engine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
                                continue;
                            }
                            // readAppData returns 0 after decrypting what it could into appIn
                            // (left in write mode) and -1 when the engine reports CLOSED; in the
                            // -1 case the key is cancelled and null is returned.
                            length = readAppData(keyChannel, engine);
                            if (length == 0) {
                                // The flip exposes the decrypted bytes and sum is their count. If
                                // output has less room than that, -996 is thrown with report 5
                                // before anything is copied.
                                appIn.flip();
                                sum = appIn.limit();
                                if (output.remaining() < sum) {
                                    ReportManager.getInstance().reportCode(5);
                                    throw new ErrorCodeException(-996,
                                            XorStringCodec._se_v1("").intern() + output.remaining()
                                                    + XorStringCodec._se_v1("").intern() + sum);
                                }
                                output.put(appIn);
                                receivedCount += sum;
                                // put drained appIn, so compact leaves it empty and in write mode
                                // for the next readAppData.
                                appIn.compact();
                                if (receivedCount < minSize) {
                                    ReportManager.getInstance().reportCode(6);
                                    Logger2.debug(tag,
                                            XorStringCodec._se_v1("").intern() + receivedCount
                                                    + XorStringCodec._se_v1("").intern() + sum
                                                    + XorStringCodec._se_v1("").intern() + length);
                                } else {
                                    bufferSize = available();
                                }
                            } else {
                                key.cancel();
                                return null;
                            }
                        } else {
                            key.isWritable();
                        }
                    }
                }
            }
            // The sentinel is still in place if the loop stopped before minSize was reached (the
            // connection dropped) or if receivedCount reached 1 MiB first; both cases throw -997.
            if (bufferSize == 1024 * 1024) {
                ReportManager.getInstance().reportCode(9);
                throw new ErrorCodeException(-997, XorStringCodec._se_v1("").intern());
            }
            Logger2.debug(tag, XorStringCodec._se_v1("").intern() + sum + XorStringCodec._se_v1("").intern() + receivedCount
                    + XorStringCodec._se_v1("").intern() + bufferSize);
            // A null result from takeBuffer becomes -1001 with report 8.
            buffer = takeBuffer(bufferSize);
            if (buffer == null) {
                ReportManager.getInstance().reportCode(8);
                throw new ErrorCodeException(-1001, XorStringCodec._se_v1("").intern());
            }
            ReportManager.getInstance().reportCode(0);
            return buffer;
        } catch (Throwable exception) {
            if (exception instanceof SocketTimeoutException) {
                ReportManager.getInstance().reportCode(2);
                throw new ErrorCodeException(-994, exception.getMessage());
            } else if (exception instanceof ErrorCodeException) {
                throw (ErrorCodeException) exception;
            } else {
                ReportManager.getInstance().reportCode(7);
                throw new ErrorCodeException(-997, exception.getMessage());
            }
        }
    }

    @Override
    public boolean isConnected() {
        return super.isConnected() && handshakeDone;
    }

    @Override
    public void close() {
        String message = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        Logger2.verbose(tag, message);
        // The base class closes first. The buffers are only cleared (position 0, limit at
        // capacity); initSsl allocates new ones on the next connect.
        super.close();
        if (plainBuffer != null)
            plainBuffer.clear();
        if (netOut != null)
            netOut.clear();
        if (appIn != null)
            appIn.clear();
        if (netIn != null)
            netIn.clear();

        // A failure closing the selector is only logged, so the channel below is still closed and
        // the field nulled.
        if (selector != null) {
            try {
                selector.close();
            } catch (Exception e) {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }
        CommonUtils.closeQuietly(socket);
        socket = null;
        Logger2.verbose(tag, XorStringCodec._se_v1("").intern());
    }

    /**
     * Builds the context with a single JGTrustManager created from the cached config, creates a
     * client-mode engine and sizes all buffers from its session. Any throwable sends report 1 and
     * returns false.
     */
    protected boolean initSsl() {
        String tag = XorStringCodec._se_v1("").intern(), prefix = XorStringCodec._se_v1("").intern();
        try {
            sslContext = SSLContext.getInstance(protocol);
            // 初始化 SSLContext
            sslContext.init(null, new TrustManager[] { new JGTrustManager(ConfigCache.getCachedConfig()) }, new SecureRandom());
            // 创建 SSLEngine
            engine = sslContext.createSSLEngine();
            engine.setUseClientMode(true);
            // 检查 SSL 会话
            SSLSession session = engine.getSession();
            int appBufferSize = session.getApplicationBufferSize();
            int packetBufferSize = session.getPacketBufferSize();
            // 创建缓冲区
            appIn = ByteBuffer.allocate(appBufferSize + 10);
            netIn = ByteBuffer.allocate(packetBufferSize);
            plainBuffer = ByteBuffer.allocate(packetBufferSize);
            netOut = ByteBuffer.allocate(packetBufferSize);

            Logger2.verbose(tag,
                    prefix + session.getApplicationBufferSize() + XorStringCodec._se_v1("").intern() + session.getPacketBufferSize());
            return true;
        } catch (Throwable throwable) {
            ReportManager.getInstance().reportCode(1);
            Logger2.fileWarn(tag, XorStringCodec._se_v1("").intern() + System.currentTimeMillis()
                    + XorStringCodec._se_v1("").intern() + throwable);
            return false;
        }
    }

    /**
     * Drives the engine's handshake state machine until it reaches NOT_HANDSHAKING. It gives up
     * after more than 15000 ms (report 14) or when running is cleared. Because the channel is
     * non-blocking, a NEED_UNWRAP read may return 0 and the loop keeps spinning until data arrives
     * or time runs out.
     */
    private boolean doHandshake(SocketChannel channel) throws IOException {
        SSLEngineResult.HandshakeStatus handshakeStatus;
        String tag = XorStringCodec._se_v1("").intern();
        long startTime = System.currentTimeMillis();
        engine.beginHandshake(); // 开始握手
        handshakeStatus = engine.getHandshakeStatus(); // 初始握手状态
        while (running) {
            long timeSpent = System.currentTimeMillis() - startTime;// 记录耗时
            if (timeSpent > 15000) {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                ReportManager.getInstance().reportCode(14);
                return false;
            }
            switch (handshakeStatus) {
                case NEED_UNWRAP:
                    // The read appends to netIn while it is in write mode; the flip hands the
                    // bytes to unwrapHandshake, which compacts them back.
                    if (channel.read(this.netIn) > 0) {
                        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + this.netIn.toString());
                    }
                    netIn.flip();
                    handshakeStatus = unwrapHandshake();
                    break;
                case NEED_TASK:
                    handshakeStatus = runDelegatedTasks();
                    break;
                case NEED_WRAP:
                    // wrapHandshake returns netOut already flipped; after the write, clear readies
                    // it for the next wrap.
                    handshakeStatus = wrapHandshake();
                    channel.write(netOut);
                    netOut.clear();
                    break;
                case NOT_HANDSHAKING:
                    channel.configureBlocking(false);
                    // Registration needs the selector opened in connect, so connect must open the
                    // selector before calling this method.
                    channel.register(selector, SelectionKey.OP_READ);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Wraps an empty source because at this stage the engine only emits handshake records into
     * netOut. Delegated tasks run before the flip, and the returned status reflects the state
     * after those tasks.
     */
    private SSLEngineResult.HandshakeStatus wrapHandshake() throws SSLException {
        ByteBuffer dummyBuffer = ByteBuffer.wrap("".getBytes());
        engine.wrap(dummyBuffer, netOut);
        SSLEngineResult.HandshakeStatus handshakeStatus = runDelegatedTasks();

        netOut.flip();
        return handshakeStatus;
    }

    /**
     * Keeps unwrapping while the engine still wants input, bytes remain, no underflow occurred and
     * running is set. The final compact keeps any partial record and returns netIn to write mode
     * for the next read.
     */
    private SSLEngineResult.HandshakeStatus unwrapHandshake() throws SSLException {
        SSLEngineResult result;
        SSLEngineResult.HandshakeStatus handshakeStatus;
        do {
            result = engine.unwrap(netIn, appIn);
            handshakeStatus = runDelegatedTasks();
        } while (result.getStatus() != SSLEngineResult.Status.BUFFER_UNDERFLOW && this.running
                && handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_UNWRAP && this.netIn.remaining() > 0);
        netIn.compact();
        return handshakeStatus;
    }

    /**
     * Delegated tasks run synchronously on the calling thread until none are left or running is
     * cleared; the engine's current status is then returned to drive the caller's state machine.
     */
    private SSLEngineResult.HandshakeStatus runDelegatedTasks() {
        String tag = XorStringCodec._se_v1("").intern();
        while (this.running) {
            Runnable runnable = engine.getDelegatedTask();
            if (runnable == null) {
                break;
            }
            Logger2.verbose(tag, XorStringCodec._se_v1("").intern());
            runnable.run();
        }
        SSLEngineResult.HandshakeStatus handshakeStatus = engine.getHandshakeStatus();
        if (handshakeStatus == SSLEngineResult.HandshakeStatus.NEED_TASK) {
            Logger2.verbose(tag, XorStringCodec._se_v1("").intern());
        }
        return handshakeStatus;
    }

    /**
     * Wraps and writes data to the channel.
     * 
     * @param data The data to wrap and write
     * @return true if successful
     */
    private boolean wrapAndWrite(byte[] data) throws Exception {
        // Clear and prepare the plain buffer
        plainBuffer.clear();
        // Data longer than plainBuffer's capacity (the packet buffer size) makes put throw
        // BufferOverflowException, which trySend catches before closing the connection.
        plainBuffer.put(data);
        plainBuffer.flip();
        // Wrap and write using the instance netOut
        while (plainBuffer.hasRemaining()) {
            netOut.clear();
            SSLEngineResult result = engine.wrap(plainBuffer, netOut);

            switch (result.getStatus()) {
                case OK:
                    netOut.flip();
                    int totalWritten = 0;
                    // Loops until the whole record has been written; on the non-blocking channel
                    // this spins while the socket cannot accept more bytes.
                    while (netOut.hasRemaining()) {
                        totalWritten += socket.write(netOut);
                    }
                    String message = XorStringCodec._se_v1("").intern() + totalWritten
                            + XorStringCodec._se_v1("").intern() + plainBuffer.hasRemaining();
                    Logger2.debug(XorStringCodec._se_v1("").intern(), message);
                    break;
                case BUFFER_OVERFLOW:
                    // The replacement buffer is empty and the same plaintext is wrapped again on
                    // the next pass, since an overflowing wrap consumes nothing.
                    netOut = expandPacketBuffer(engine, netOut);
                    break;
                case BUFFER_UNDERFLOW:
                    ReportManager.getInstance().reportCode(13);
                    // Both this case and CLOSED throw; trySend turns either into false and closes
                    // the connection.
                    throw new SSLException(XorStringCodec._se_v1("").intern());
                case CLOSED:
                    throw new Exception(XorStringCodec._se_v1("").intern());
                default:
                    ReportManager.getInstance().reportCode(11);
                    throw new IllegalStateException(XorStringCodec._se_v1("").intern() + result.getStatus());
            }
        }

        return true;
    }

    /**
     * Does one channel read into netIn and then unwraps as many records as possible into appIn.
     * End of stream (-1) throws -996 with report 12.
     */
    private int readAppData(SocketChannel channel, SSLEngine engine) throws ErrorCodeException, IOException {
        String tag = XorStringCodec._se_v1("").intern();
        appIn.clear();
        int bytesRead = channel.read(netIn);
        if (bytesRead < 0) {
            ReportManager.getInstance().reportCode(12);
            throw new ErrorCodeException(-996, XorStringCodec._se_v1("").intern() + bytesRead);
        }

        // Between passes netIn is in write mode, so hasRemaining tests for free space; the usual
        // exit is the BUFFER_UNDERFLOW return once only a partial record, or nothing, is left.
        while (netIn.hasRemaining()) {
            SSLEngineResult sslEngineResult;
            try {
                // flip, unwrap and compact together keep netIn in write mode, so leftover bytes
                // sit at the front and the next channel read appends after them.
                netIn.flip();
                sslEngineResult = engine.unwrap(netIn, appIn);
                netIn.compact();
            } catch (Throwable throwable) {
                Logger2.warn(tag, XorStringCodec._se_v1("").intern() + throwable);
                ReportManager.getInstance().reportCode(10);
                // Any unwrap failure becomes an SSLException with report 10, and receive maps it
                // to -997.
                throw new SSLException(XorStringCodec._se_v1("").intern() + throwable.getMessage());
            }
            switch (sslEngineResult.getStatus()) {
                case OK:
                    break;

                case BUFFER_UNDERFLOW:
                    netIn = copyRemaining(engine, netIn);
                    return 0;
                case BUFFER_OVERFLOW:
                    // Flips appIn so the bytes decrypted so far are copied into the larger buffer;
                    // the loop then retries the unwrap that overflowed.
                    appIn.flip();
                    appIn = expandAppBuffer(engine, appIn).put(appIn);
                    break;
                case CLOSED:
                    Logger2.warn(tag, XorStringCodec._se_v1("").intern() + host + XorStringCodec._se_v1("").intern() + port
                            + XorStringCodec._se_v1("").intern());
                    // receive treats -1 as a closed peer, cancelling the key and returning null.
                    return -1;
                default:
                    ReportManager.getInstance().reportCode(11);
                    throw new IllegalStateException(XorStringCodec._se_v1("").intern() + sslEngineResult.getStatus());
            }
        }
        return 0;
    }

    /**
     * Returns src untouched when the session's packet size is smaller than its limit. Otherwise it
     * copies the unread bytes into an expanded buffer. For example, with a packet size of 16709
     * and a buffer with capacity and limit 16709, the new buffer has 33418 bytes.
     */
    private ByteBuffer copyRemaining(SSLEngine engine, ByteBuffer src) {
        if (engine.getSession().getPacketBufferSize() < src.limit()) {
            return src;
        } else {
            ByteBuffer buffer = expandPacketBuffer(engine, src);
            src.flip();
            buffer.put(src);
            return buffer;
        }
    }

    private ByteBuffer expandAppBuffer(SSLEngine engine, ByteBuffer appData) {
        return expandBuffer(appData, engine.getSession().getApplicationBufferSize());
    }

    private ByteBuffer expandPacketBuffer(SSLEngine engine, ByteBuffer data) {
        return expandBuffer(data, engine.getSession().getPacketBufferSize());
    }

    /**
     * Allocates exactly maxBufferSize when that exceeds the current capacity, otherwise twice the
     * capacity. For example, capacity 8192 with max 16709 gives 16709, and capacity 16709 with max
     * 16709 gives 33418. The result is empty, so callers copy the contents themselves.
     */
    private ByteBuffer expandBuffer(ByteBuffer appData, int maxBufferSize) {
        return maxBufferSize > appData.capacity() ? ByteBuffer.allocate(maxBufferSize) : ByteBuffer.allocate(appData.capacity() * 2);
    }

}
