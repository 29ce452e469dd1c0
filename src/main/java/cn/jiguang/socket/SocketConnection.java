/*
 * Implements a client connection over a non-blocking NIO SocketChannel watched by a Selector. The
 * channel, selector, running flag and receive buffer it uses are inherited from the base
 * connection. connect must succeed first: it polls until the handshake completes, then registers
 * the channel for reads, which receive relies on. send checks the payload size and writes through
 * writeBytes, turning failures into integer codes. receive copies selected reads from an 8192-byte
 * staging buffer into the inherited receive buffer until a packet length is known and reached,
 * then returns that packet from extractBuffer; close tears down the selector and channel and is
 * also called on failure paths.
 */
package cn.jiguang.socket;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control2.ErrorCodeException;
import cn.jiguang.control3.Logger2;
import cn.jiguang.util.CommonUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

public class SocketConnection extends BaseConnection {
    /**
     * Staging buffer for one channel read; after each read it is flipped, drained into
     * receiveBuffer and compacted, so it is always left in write mode for the next read.
     */
    private ByteBuffer readBuffer;
    /**
     * Exclusive upper bound on outgoing payload size: send rejects arrays whose length equals or
     * exceeds it.
     */
    private final int maxSize;

    public SocketConnection(int maxSize, int expectedLen) {
        this.maxSize = maxSize;
        this.readBuffer = ByteBuffer.allocate(8192);
        // receive keeps reading while receivedLength is below this inherited value, and only then
        // asks readableLength for the packet length.
        this.expectedSize = expectedLen;
    }

    /**
     * Makes a single write call and returns true when it wrote some or zero bytes, so on this
     * non-blocking channel only part of the array may go out and the rest is not retried; a
     * negative count, a missing connection, or an empty or null array return false.
     */
    private boolean writeBytes(byte[] data) {
        String tag = XorStringCodec._se_v1("").intern();
        String failPrefix = XorStringCodec._se_v1("").intern();
        String successPrefix = XorStringCodec._se_v1("").intern();

        try {
            if (!this.isConnected()) {
                Logger2.fileWarnWithPrefix(tag, XorStringCodec._se_v1("").intern());
                return false;
            } else if (data != null && data.length > 0) {
                int written = this.socketChannel.write(ByteBuffer.wrap(data));
                if (written > 0) {
                    Logger2.verbose(tag, successPrefix + written);
                } else if (written < 0) {
                    Logger2.verbose(tag, failPrefix + written);
                    return false;
                }

                return true;
            } else {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
                return false;
            }
        } catch (Exception e) {
            Logger2.fileWarn(tag, XorStringCodec._se_v1("").intern() + e);
            // Any write exception tears down the selector and channel before false is returned.
            this.close();
            return false;
        }
    }

    @Override
    public synchronized int connect(String host, int port) {
        // The base implementation runs first; the inherited running flag is checked on each poll,
        // so clearing it ends the handshake with -991.
        super.connect(host, port);

        try {
            this.socketChannel = SocketChannel.open();
            this.selector = Selector.open();
            // Non-blocking mode lets connect return at once, leaving finishConnect to be polled,
            // and is required before the channel can be registered with the selector below.
            this.socketChannel.configureBlocking(false);
            InetSocketAddress address = new InetSocketAddress(host, port);
            this.socketChannel.connect(address);
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

            long startTime = System.currentTimeMillis();
            // Polls every 10 ms; once more than 3000 ms have elapsed, the connection is closed and
            // -994 returned.
            while (!this.socketChannel.finishConnect()) {
                if (!this.running) {
                    Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    return -991;
                }
                Thread.sleep(10L);
                if (System.currentTimeMillis() - startTime > 3000L) {
                    this.close();
                    return -994;
                }
            }

            if (!this.running) {
                Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return -991;
            } else {
                Logger2.debug(XorStringCodec._se_v1("").intern(),
                        XorStringCodec._se_v1("").intern() + host + XorStringCodec._se_v1("").intern() + port
                                + XorStringCodec._se_v1("").intern());
                // This OP_READ registration is what lets selector.select in receive return when
                // data arrives; 0 means connected.
                this.socketChannel.register(this.selector, SelectionKey.OP_READ);
                return 0;
            }
        } catch (Throwable e) {
            Logger2.fileWarn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e);
            this.close();
            // Other failures, such as an unresolved host or a refused connection, map to -1000.
            return e instanceof SocketTimeoutException ? -994 : -1000;
        }
    }

    @Override
    public int send(byte[] data) {
        String limitPrefix = XorStringCodec._se_v1("").intern();
        String lengthPrefix = XorStringCodec._se_v1("").intern();
        synchronized(this) {
            if (data != null) {
                Logger2.debug(XorStringCodec._se_v1("").intern(), lengthPrefix + data.length);
                // Example: with maxSize 8192, an 8191-byte array is written, while an 8192-byte
                // one returns 6026 without touching the channel.
                if (data.length >= this.maxSize) {
                    Logger2.warn(XorStringCodec._se_v1("").intern(), limitPrefix + this.maxSize);
                    return 6026;
                }

                // Returns 0 on success and 103 on any write failure; a null array also ends at 103
                // below.
                return this.writeBytes(data) ? 0 : 103;
            }

            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }

        return 103;
    }

    @Override
    public ByteBuffer receive(int timeout) throws ErrorCodeException {
        int chunkLen = 0;
        // 1048576 marks that no complete packet length is known yet
        int readLen = 1048576;
        try {
            if (this.isConnected()) {
                // Bytes left over from an earlier read may already hold a full packet, so
                // extraction is tried before any selecting.
                int len = this.readableLength();
                if (len > 0) {
                    ByteBuffer byteBuffer = this.extractBuffer(len);
                    if (byteBuffer != null) {
                        return byteBuffer;
                    }
                }
                while (this.isConnected() && this.receivedLength < readLen) {
                    int selectLen;
                    // A positive timeout bounds each select in milliseconds and an empty select
                    // then throws -994; with zero or a negative timeout, select blocks and an
                    // empty result just loops.
                    if (timeout > 0) {
                        selectLen = this.selector.select((long) timeout);
                    } else {
                        selectLen = this.selector.select();
                    }

                    if (selectLen == 0) {
                        Logger2.debug(XorStringCodec._se_v1("").intern(),
                                XorStringCodec._se_v1("").intern() + selectLen + XorStringCodec._se_v1("").intern() + timeout);
                        if (timeout > 0) {
                            throw new ErrorCodeException(-994, XorStringCodec._se_v1("").intern());
                        }
                        continue;
                    }

                    Iterator<SelectionKey> iterator = this.selector.selectedKeys().iterator();
                    while (iterator.hasNext()) {
                        SelectionKey key = iterator.next();
                        SocketChannel socketChannel = (SocketChannel) key.channel();
                        if (key.isReadable()) {
                            int totalReadLen = socketChannel.read(this.readBuffer);
                            if (totalReadLen < 0) {
                                throw new ErrorCodeException(-996, XorStringCodec._se_v1("").intern() + totalReadLen);
                            }
                            ((Buffer) this.readBuffer).flip();
                            chunkLen = this.readBuffer.limit();
                            // The whole chunk must fit in receiveBuffer; otherwise -996 is thrown
                            // before any bytes are copied.
                            if (this.receiveBuffer.remaining() < chunkLen) {
                                throw new ErrorCodeException(-996,
                                        XorStringCodec._se_v1("").intern() + this.receiveBuffer.remaining()
                                                + XorStringCodec._se_v1("").intern() + chunkLen);
                            }
                            this.receiveBuffer.put(this.readBuffer);
                            this.receivedLength = this.receivedLength + chunkLen;
                            // put drains readBuffer completely, so compact empties it and restores
                            // write mode.
                            this.readBuffer.compact();
                            // Example: with expectedSize 4, a 2-byte read only logs progress; once
                            // receivedLength reaches 4, readableLength supplies readLen and the
                            // loop runs until receivedLength reaches it.
                            if (this.receivedLength < this.expectedSize) {
                                Logger2.debug(XorStringCodec._se_v1("").intern(),
                                        XorStringCodec._se_v1("").intern() + this.receivedLength
                                                + XorStringCodec._se_v1("").intern() + chunkLen
                                                + XorStringCodec._se_v1("").intern() + totalReadLen);
                            } else {
                                readLen = this.readableLength();
                            }
                        } else {
                            key.isWritable();
                        }

                        // The selector does not clear selected keys itself, so each is removed
                        // here to avoid handling it again on the next select.
                        iterator.remove();
                    }
                }

                // The sentinel survives when the loop ends before any length became known, for
                // example because the connection dropped.
                if (readLen == 1048576) {
                    throw new ErrorCodeException(-997, XorStringCodec._se_v1("").intern());
                } else {
                    Logger2.debug(XorStringCodec._se_v1("").intern(),
                            XorStringCodec._se_v1("").intern() + chunkLen
                                    + XorStringCodec._se_v1("").intern() + this.receivedLength
                                    + XorStringCodec._se_v1("").intern() + readLen);
                    ByteBuffer byteBuffer = this.extractBuffer(readLen);
                    if (byteBuffer == null) {
                        throw new ErrorCodeException(-1001, XorStringCodec._se_v1("").intern());
                    } else {
                        return byteBuffer;
                    }
                }
            } else {
                throw new ErrorCodeException(-991, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            // Other throwables are wrapped so callers only ever see ErrorCodeException; those
            // thrown above pass through unchanged.
            if (e instanceof SocketTimeoutException) {
                throw new ErrorCodeException(-994, e.getMessage());
            } else if (e instanceof ErrorCodeException) {
                throw (ErrorCodeException) e;
            } else {
                throw new ErrorCodeException(-997, e.getMessage());
            }
        }
    }

    @Override
    public void close() {
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        // Base cleanup runs first, then the selector is closed with its errors ignored, then the
        // channel.
        super.close();
        if (this.selector != null) {
            try {
                this.selector.close();
            } catch (IOException ignored) {
            }
        }

        CommonUtils.closeQuietly(this.socketChannel);
        this.socketChannel = null;
    }
}
