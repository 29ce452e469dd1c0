package com.igexin.push.core.bean;

/**
 * A message kept for later: its row (id, action, label, content, data, extra data, source,
 * offline count and expiry), or, as the pending scheduler reads it, its data, text and due time.
 * Pending messages order by due time.
 */
public class PendingMessage implements Comparable<PendingMessage> {
    public int id;
    public String action;
    public String label;
    public String content;
    public byte[] data;
    public byte[] extraData;
    public String source;
    public int offlineCount;
    public long offlineExpiry;
    public long time;

    public PendingMessage(int id, String action, String label, String content, byte[] data, byte[] extraData,
                          String source, int offlineCount, long offlineExpiry) {
        this.id = id;
        this.action = action;
        this.label = label;
        this.content = content;
        this.data = data;
        this.extraData = extraData;
        this.source = source;
        this.offlineCount = offlineCount;
        this.offlineExpiry = offlineExpiry;
    }

    public PendingMessage(byte[] data, String content, long time) {
        this.data = data;
        this.content = content;
        this.time = time;
    }

    @Override
    public int compareTo(PendingMessage other) {
        return Long.compare(this.time, other.time);
    }
}
