/*
 * A command of type 2013 that carries one string, which encode writes to a single bundle key and
 * decode reads back from it.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class StringCommand extends com.vivo.push.PushCommand {
    private java.lang.String content;

    /**
     * Chains to the no-argument constructor so the type code is set in one place, and then stores
     * the content.
     */
    public StringCommand(java.lang.String str) {
        this();
        this.content = str;
    }

    @Override
    protected final void encode(com.vivo.push.PushBundle pushBundle) {
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.content);
    }

    @Override
    protected final void decode(com.vivo.push.PushBundle pushBundle) {
        this.content = pushBundle.getString(XorStringCodec.xorTransform("").intern());
    }

    public StringCommand() {
        super(2013);
    }
}
