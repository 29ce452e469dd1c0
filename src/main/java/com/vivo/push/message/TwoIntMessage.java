/*
 * A BaseCommand2 of type 12 that carries two ints, written after the superclass fields and read
 * back in the same order.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class TwoIntMessage extends BaseCommand2 {
    /**
     * -1 is the starting value for both ints, and decode also falls back to the current value.
     */
    private int major = -1;
    private int minor = -1;

    @Override
    public final java.lang.String toString() {
        return XorStringCodec.xorTransform(""
        ).intern();
    }

    @Override
    protected final void decode(com.vivo.push.PushBundle pushBundle) {
        super.decode(pushBundle);
        // The field's current value serves as the default, so a key missing from the bundle leaves
        // the field unchanged, for example -1 on a fresh instance.
        this.major = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), this.major);
        this.minor = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), this.minor);
    }

    @Override
    protected final void encode(com.vivo.push.PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.major);
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.minor);
    }

    public TwoIntMessage() {
        super(12);
    }

    public final int getMajor() {
        return this.major;
    }

    public final int getMinor() {
        return this.minor;
    }
}
