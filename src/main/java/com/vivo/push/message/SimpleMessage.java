package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class SimpleMessage extends BaseCommand2 {
    @Override
    public final java.lang.String toString() {
        return XorStringCodec.xorTransform(""
        ).intern();
    }

    @Override
    protected final void read(com.vivo.push.PushBundle pushBundle) {
        super.read(pushBundle);
    }

    @Override
    protected final void write(com.vivo.push.PushBundle pushBundle) {
        super.write(pushBundle);
    }

    public SimpleMessage() {
        super(9);
    }
}
