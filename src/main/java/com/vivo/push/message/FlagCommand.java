/*
 * A command of type 0 with no payload of its own. Its boolean flag is neither written by encode
 * nor read by decode, so it keeps Java's default of false across a bundle round trip. The
 * constructor is protected.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class FlagCommand extends com.vivo.push.PushCommand {
    private boolean flag;

    @Override
    public final java.lang.String toString() {
        return XorStringCodec.xorTransform(""
        ).intern();
    }

    @Override
    protected final void encode(com.vivo.push.PushBundle pushBundle) {
    }

    @Override
    protected final void decode(com.vivo.push.PushBundle pushBundle) {
    }

    public final boolean isFlag() {
        return this.flag;
    }

    protected FlagCommand() {
        super(0);
    }
}
