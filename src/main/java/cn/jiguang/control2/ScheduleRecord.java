/*
 * A mutable record of one scheduled send: identifiers, command and version, timing values, the
 * payload and a retry counter.
 */
package cn.jiguang.control2;

import apkmanager.stringen.v1.XorStringCodec;

public class ScheduleRecord {
    int attempts;
    public String label;
    boolean delayed;
    int command;
    int version;
    long timeout;
    public long id;
    long delay;
    /**
     * The constructor leaves this at 0.
     */
    long sendTime;
    /**
     * The constructor keeps the caller's array reference.
     */
    byte[] data;

    public ScheduleRecord(long id, String label, int command, int version, long timeout, long delay, byte[] data) {
        this.attempts = 0;
        this.id = id;
        this.label = label;
        this.command = command;
        this.version = version;
        this.timeout = timeout;
        this.delay = delay;
        this.data = data;
        // delayed becomes true only for a positive delay, and the constructor never clears it.
        if (delay > 0) {
            this.delayed = true;
        }
    }

    public void incrementAttempts() {
        this.attempts++;
    }

    @Override
    public String toString() {
        // Includes every field except delayed and data.
        return new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.attempts).append(XorStringCodec.xorTransform("").intern()).append(this.id).append(XorStringCodec.xorTransform("").intern()).append(this.label).append(XorStringCodec.xorTransform("").intern()).append(this.command).append(XorStringCodec.xorTransform("").intern()).append(this.version).append(XorStringCodec.xorTransform("").intern()).append(this.timeout).append(XorStringCodec.xorTransform("").intern()).append(this.sendTime).append(XorStringCodec.xorTransform("").intern()).append(this.delay).append('}').toString();
    }
}
