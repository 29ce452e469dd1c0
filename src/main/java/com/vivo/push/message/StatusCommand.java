/*
 * A command of type 101 with no payload; encode and decode do nothing, so it carries nothing
 * beyond what PushCommand handles.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class StatusCommand extends com.vivo.push.PushCommand {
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

    public StatusCommand() {
        super(101);
    }
}
