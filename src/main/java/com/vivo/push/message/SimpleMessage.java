/*
 * A BaseCommand2 of type 9 that adds no fields: decode and encode only delegate to the superclass,
 * so its bundle layout is exactly that of BaseCommand2.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class SimpleMessage extends BaseCommand2 {
    @Override
    public final java.lang.String toString() {
        return XorStringCodec.xorTransform(""
        ).intern();
    }

    @Override
    protected final void decode(com.vivo.push.PushBundle pushBundle) {
        super.decode(pushBundle);
    }

    @Override
    protected final void encode(com.vivo.push.PushBundle pushBundle) {
        super.encode(pushBundle);
    }

    public SimpleMessage() {
        super(9);
    }
}
