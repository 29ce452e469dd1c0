package com.igexin.push.core.bean;

/** A message kept for resending: its id, content, kind, when it was last sent and how often. */
public class PushMessage {
    public final long id;
    public final String content;
    public final byte type;
    public long time;
    public int count;

    public PushMessage(long id, String content, byte type, long time) {
        this.id = id;
        this.content = content;
        this.type = type;
        this.time = time;
    }
}
