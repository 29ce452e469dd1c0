package com.vivo.push.message;

import apkmanager.stringen.v1.XorStringCodec;

public final class TopicListMessage extends BaseCommand2 {
    private java.util.ArrayList<java.lang.String> topics;

    @Override
    public final java.lang.String toString() {
        return XorStringCodec.xorTransform(""
        ).intern();
    }

    public final java.util.ArrayList<java.lang.String> getTopics() {
        return this.topics;
    }

    @Override
    protected final void read(com.vivo.push.PushBundle pushBundle) {
        super.read(pushBundle);
        this.topics = pushBundle.getStringArrayList(XorStringCodec.xorTransform("").intern());
    }

    @Override
    protected final void write(com.vivo.push.PushBundle pushBundle) {
        super.write(pushBundle);
        pushBundle.putStringArrayList(XorStringCodec.xorTransform("").intern(), this.topics);
    }

    public TopicListMessage() {
        super(8);
    }
}
