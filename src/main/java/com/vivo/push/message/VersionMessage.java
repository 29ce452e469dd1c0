/*
 * A BaseCommand2 of type 2016 that carries a major and a minor version number through the bundle
 * after the superclass fields.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class VersionMessage extends BaseCommand2 {
    private int majorVersion = -1;
    private int minorVersion = -1;

    @Override
    protected final void decode(com.vivo.push.PushBundle pushBundle) {
        super.decode(pushBundle);
        // Missing keys decode to 1, not to the -1 the fields start with. A fresh instance reports
        // -1 and -1, but one decoded from a bundle without these keys reports 1 and 1.
        this.majorVersion = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), 1);
        this.minorVersion = pushBundle.getInt(XorStringCodec.xorTransform("").intern(), 1);
    }

    public VersionMessage() {
        super(2016);
    }

    public final int getMajorVersion() {
        return this.majorVersion;
    }

    public final int getMinorVersion() {
        return this.minorVersion;
    }

    @Override
    protected final void encode(com.vivo.push.PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.majorVersion);
        pushBundle.putInt(XorStringCodec.xorTransform("").intern(), this.minorVersion);
    }
}
