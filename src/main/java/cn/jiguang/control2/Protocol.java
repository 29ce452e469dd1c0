package cn.jiguang.control2;

// A request sent on the connection and kept until its reply (or timeout): the caller's request id
// (header), the module it came from (desc), command, encryption, session id, timeout and body.
public class Protocol {
    public final long header;
    public final String desc;
    public final int command;
    public final int encrypt;
    public final long sessionId;
    public final long timeout;
    public final boolean hasTimeout;
    public final byte[] data;
    public long sentAt;
    public int resendCount;

    public Protocol(long header, String desc, int command, int encrypt, long sessionId, long timeout, byte[] data) {
        this.header = header;
        this.desc = desc;
        this.command = command;
        this.encrypt = encrypt;
        this.sessionId = sessionId;
        this.timeout = timeout;
        this.hasTimeout = timeout > 0;
        this.data = data;
    }

    public void onResend() {
        resendCount++;
        sentAt = System.nanoTime();
    }

    @Override
    public String toString() {
        return "Protocol{" + sessionId + "," + command + "," + desc + "}";
    }
}
