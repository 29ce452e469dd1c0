package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;

public abstract class BaseMessageCommand extends BaseCommand2 {

    private String key;
    private long timestamp;

    public BaseMessageCommand(int i) {
        super(i);
    }

    @Override
    protected void encode(PushBundle authResume) {
        super.encode(authResume);
        authResume.putString(XorStringCodec.xorTransform("").intern(), this.key);
        authResume.putLong(XorStringCodec.xorTransform("").intern(), this.timestamp);
    }

    @Override
    protected void decode(PushBundle authConfig) {
        super.decode(authConfig);
        this.key = authConfig.getString(XorStringCodec.xorTransform("").intern());
        this.timestamp = authConfig.getLong(XorStringCodec.xorTransform("").intern(), -1L);
    }

    public final long getExpireTime() {
        return this.timestamp;
    }

    public final String getKey() {
        return this.key;
    }
}
