/*
 * Extends BaseCommand with a registration id, a second alias, an app key and a topic, each moved
 * through the bundle after the base fields. The boolean in the constructor selects type 2006 for
 * true or 2007 for false. clearAlias and clearAppKey set their fields to null, so a later encode
 * passes null for those keys.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class TokenMessage extends BaseCommand {
    private java.lang.String alias2;
    private java.lang.String appKey;
    private boolean active = false;
    private java.lang.String regId;
    private java.lang.String topic;

    @Override
    public final java.lang.String toString() {
        return new java.lang.StringBuilder(XorStringCodec.xorTransform(""
                ).intern())
                .append(getCommandType()).toString();
    }

    @Override
    public final void encode(com.vivo.push.PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.regId);
        // As in BaseCommand.encode, the constant 323 is written here as a long instead of a field
        // value, and decode below does not read this key back.
        pushBundle.putLong(XorStringCodec.xorTransform("").intern(), 323L);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.alias2);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.appKey);
        pushBundle.putString(XorStringCodec.xorTransform("").intern(), this.topic);
    }

    public TokenMessage(boolean z, java.lang.String str) {
        super(z ? 2006 : 2007, str);
    }

    public final void clearAlias() {
        this.alias2 = null;
    }

    @Override
    public final void decode(com.vivo.push.PushBundle pushBundle) {
        // The strings are read in the order encode writes them, skipping the long, once the base
        // fields have been restored.
        super.decode(pushBundle);
        this.regId = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        this.alias2 = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        this.appKey = pushBundle.getString(XorStringCodec.xorTransform("").intern());
        this.topic = pushBundle.getString(XorStringCodec.xorTransform("").intern());
    }

    public final void clearAppKey() {
        this.appKey = null;
    }
}
