/*
 * Carries a title, a message text and a target URL on top of what BaseCommand2 carries, moving the
 * three strings into and out of a PushBundle. decode and encode each handle the superclass first
 * and then the three fields in the same order, so both sides agree on the layout. Only the title
 * and the target URL have getters.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class AppInfoMessage extends BaseCommand2 {
    private java.lang.String message;
    private java.lang.String targetUrl;
    private java.lang.String title;

    @Override
    public final java.lang.String toString() {
        return XorStringCodec.xorTransform(""
        ).intern();
    }

    @Override
    protected final void decode(com.vivo.push.PushBundle pushBundle) {
        super.decode(pushBundle);
        this.title = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        this.message = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        this.targetUrl = pushBundle.getString(XorStringCodec.xorTransform("").intern());
    }

    /**
     * The command type is passed straight to BaseCommand2, so the caller decides which type this
     * instance represents.
     */
    public AppInfoMessage(int i) {
        super(i);
    }

    @Override
    protected final void encode(com.vivo.push.PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.title);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.message);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.targetUrl);
    }

    public final java.lang.String getTitle() {
        return this.title;
    }

    public final java.lang.String getTargetUrl() {
        return this.targetUrl;
    }
}
