package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;

public final class TimestampCommand extends BaseMessageCommand {

    private int code;
    private long timestamp;

    public TimestampCommand() {
        super(20);
        this.timestamp = -1L;
    }

    @Override
    protected final void encode(PushBundle authResume) {
        super.encode(authResume);
        authResume.putLong(XorStringCodec.xorTransform("").intern(), this.timestamp);
        authResume.putInt(XorStringCodec.xorTransform("").intern(), this.code);
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    @Override
    protected final void decode(PushBundle authConfig) {
        super.decode(authConfig);
        this.timestamp = authConfig.getLong(XorStringCodec.xorTransform("").intern(), this.timestamp);
        this.code = authConfig.getInt(XorStringCodec.xorTransform("").intern(), 0);
    }

    public final String getTimestampText() {
        return this.timestamp != -1L ? String.valueOf(this.timestamp) : null;
    }

    @Override
    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
