/*
 * Holds the state shared by connection subclasses: host and port, a running flag, the channel, and
 * a 1 MiB receive buffer. Subclasses fill the buffer and count the bytes in receivedLength or
 * receivedCount. A packet is complete once the count reaches the 15-bit length stored in the
 * buffer's first two bytes. cut then copies exactly that many bytes out and moves the rest to the
 * front. connect only resets this state and returns 0, while subclasses do the sending and
 * receiving.
 */
package cn.jiguang.socket;

import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import cn.jiguang.control2.ErrorCodeException;

// Common part of the long-lived connection: the channel, the receive buffer and the cutting of whole
// packets out of it. A packet starts with its total length (2 bytes, high bit masked off).
// The TCP form names the buffer receiveBuffer/receivedLength/readableLength/extractBuffer, the TLS form
// output/receivedCount/available/takeBuffer: both name the same buffer.
public abstract class BaseConnection implements java.io.Closeable {
    protected static final int BUFFER_SIZE = 1024 * 1024;

    public String host;
    public int port;
    public int type;
    public int mode;
    public int mark;
    protected volatile boolean running;
    protected SocketChannel socketChannel;
    protected SocketChannel socket;
    protected Selector selector;
    protected ByteBuffer receiveBuffer = ByteBuffer.allocate(BUFFER_SIZE);
    /**
     * The same ByteBuffer object as receiveBuffer, so writes through either name share position
     * and contents.
     */
    protected ByteBuffer output = receiveBuffer;
    protected int receivedLength;
    protected int receivedCount;
    protected int expectedSize;
    protected int minSize;

    public int connect(String host, int port) {
        this.host = host;
        this.port = port;
        this.running = true;
        this.receivedLength = 0;
        this.receivedCount = 0;
        // Clearing the buffer and both counts keeps bytes from an earlier connection from being
        // read as a packet.
        this.receiveBuffer.clear();
        return 0;
    }

    public abstract int send(byte[] data);

    public abstract ByteBuffer receive(int timeout) throws ErrorCodeException;

    public ByteBuffer readPacket() throws ErrorCodeException {
        return receive(0);
    }

    public boolean isConnected() {
        // Either channel field counts, with socketChannel preferred when both are set.
        SocketChannel ch = socketChannel != null ? socketChannel : socket;
        return running && ch != null && ch.isConnected();
    }

    public void close() {
        running = false;
        receivedLength = 0;
        receivedCount = 0;
    }

    private int packetLength(int received, int headerSize) {
        // Returns 0, meaning the length is not yet known, until at least 2 bytes and the header
        // size have arrived; for example, first bytes 0x80 0x2A give 0x802A & 0x7FFF = 42.
        if (received < Math.max(2, headerSize)) return 0;
        return receiveBuffer.getShort(0) & 0x7FFF;
    }

    private ByteBuffer cut(int len, int received) {
        if (len <= 0 || received < len) return null;
        byte[] packet = new byte[len];
        // Assumes the buffer is in write mode with its position at the received count; for
        // example, with 100 received and len 42, compact moves 58 bytes to the front and leaves
        // the position at 58.
        receiveBuffer.flip();
        receiveBuffer.get(packet);
        receiveBuffer.compact();
        return ByteBuffer.wrap(packet);
    }

    protected int readableLength() {
        return packetLength(receivedLength, expectedSize);
    }

    protected ByteBuffer extractBuffer(int len) {
        ByteBuffer b = cut(len, receivedLength);
        // The count drops only when a packet was cut, so it stays equal to the buffer position.
        if (b != null) receivedLength -= len;
        return b;
    }

    protected int available() {
        return packetLength(receivedCount, minSize);
    }

    protected ByteBuffer takeBuffer(int len) {
        ByteBuffer b = cut(len, receivedCount);
        if (b != null) receivedCount -= len;
        return b;
    }
}
