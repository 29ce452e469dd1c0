/*
 * Command of type 6 that adds no fields. Its encode and decode only delegate to BaseCommand2, so
 * it carries just the label and the type.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;

public final class SimpleCommand extends BaseCommand2 {

    public SimpleCommand() {
        super(6);
    }

    @Override
    protected final void encode(PushBundle pushBundle) {
        super.encode(pushBundle);
    }

    @Override
    protected final void decode(PushBundle pushBundle) {
        super.decode(pushBundle);
    }

    @Override
    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
