/*
 * A BaseCommand2 of type 8 that adds a list of topic strings. The list is stored under one bundle
 * key after the superclass fields and read back in the same way.
 */
package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class TopicListMessage extends BaseCommand2 {
    private java.util.ArrayList<java.lang.String> topics;

    @Override
    public final java.lang.String toString() {
        return XorStringCodec.xorTransform(""
        ).intern();
    }

    /**
     * Returns the held list itself, so a caller that changes it also changes what the next encode
     * writes.
     */
    public final java.util.ArrayList<java.lang.String> getTopics() {
        return this.topics;
    }

    @Override
    protected final void decode(com.vivo.push.PushBundle pushBundle) {
        super.decode(pushBundle);
        this.topics = pushBundle.getStringArrayList(XorStringCodec.xorTransform("").intern());
    }

    @Override
    protected final void encode(com.vivo.push.PushBundle pushBundle) {
        super.encode(pushBundle);
        pushBundle.putStringArrayList(XorStringCodec.xorTransform("").intern(), this.topics);
    }

    public TopicListMessage() {
        super(8);
    }
}
