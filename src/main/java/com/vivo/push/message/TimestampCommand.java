/*
 * Command of type 20 that adds a long timestamp and an int code to BaseMessageCommand. A timestamp
 * of -1 marks it as unset, and getTimestampText turns the timestamp into text, or into null when
 * it is -1.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;

public final class TimestampCommand extends BaseMessageCommand {

    private int code;
    private long timestamp;

    public TimestampCommand() {
        super(20);
        // Set after the super call, so a timestamp that was never decoded or assigned reads as -1
        // rather than 0.
        this.timestamp = -1L;
    }

    @Override
    protected final void encode(PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putLong(XorStringCodec.xorTransform("").intern(), this.timestamp);
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.code);
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    protected final void decode(PushBundle pushBundle) {
        super.decode(pushBundle);
        // A missing entry keeps the -1 set by the constructor.
        this.timestamp = pushBundle.getLong(XorStringCodec.xorTransform("").intern(), this.timestamp);
        this.code = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), 0);
    }

    public final String getTimestampText() {
        // For example, 1500 gives "1500" while -1 gives null.
        return this.timestamp != -1L ? String.valueOf(this.timestamp) : null;
    }

    @Override
    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
