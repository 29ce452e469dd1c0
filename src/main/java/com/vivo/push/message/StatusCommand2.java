/*
 * Command of type 2011 that holds one int, written and read under a single bundle key. A missing
 * entry decodes to 0.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushBundle;
import com.vivo.push.PushCommand;

public final class StatusCommand2 extends PushCommand {

    private int version = 0;

    public StatusCommand2() {
        super(2011);
    }

    @Override
    protected final void encode(PushBundle pushBundle) {
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.version);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    public final int getVersion() {
        return this.version;
    }

    @Override
    protected final void decode(PushBundle pushBundle) {
        this.version = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), 0);
    }

    @Override
    public final String toString() {
        return XorStringCodec.xorTransform("").intern();
    }
}
