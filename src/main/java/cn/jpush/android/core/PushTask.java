package cn.jpush.android.core;

import org.json.JSONObject;

// One payload for the channel's connection, sent on PushRuntime's executor.
final class PushTask implements Runnable {
    private final String tag;
    private final long msgId;
    private final JSONObject payload;

    PushTask(String tag, long msgId, JSONObject payload) {
        this.tag = tag;
        this.msgId = msgId;
        this.payload = payload;
    }

    @Override
    public void run() {
        PushRuntime.send(tag, msgId, payload);
    }
}
