/*
 * Extends the label and type base with a string key and a long value. encode and decode each run
 * the parent step first and then handle these two fields under their own bundle keys.
 */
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
    protected void encode(PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.key);
        pushBundle.putLong(XorStringCodec.xorTransform("").intern(), this.timestamp);
    }

    @Override
    protected void decode(PushBundle pushBundle) {
        super.decode(pushBundle);
        this.key = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        // An absent entry decodes to -1, which getExpireTime then returns; subclasses copy this
        // value onto their message as its id.
        this.timestamp = pushBundle.getLong(XorStringCodec.xorTransform("").intern(), -1L);
    }

    public final long getExpireTime() {
        return this.timestamp;
    }

    public final String getKey() {
        return this.key;
    }
}
