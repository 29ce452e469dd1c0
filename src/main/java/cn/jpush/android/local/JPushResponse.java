package cn.jpush.android.local;

import java.nio.ByteBuffer;

// A server answer handed over by the core: command number, its id, the request id it answers and the body.
public class JPushResponse {
    public int cmd;
    public long rid;
    public long rquestId;
    public ByteBuffer body;

    public JPushResponse(int cmd, long rid, long rquestId, ByteBuffer body) {
        this.cmd = cmd;
        this.rid = rid;
        this.rquestId = rquestId;
        this.body = body;
    }

    public int getCmd() {
        return cmd;
    }

    public long getRid() {
        return rid;
    }

    public long getRquestId() {
        return rquestId;
    }

    public ByteBuffer getBody() {
        return body;
    }

    // Reads the body into the subclass's fields.
    protected void parseBody() {
    }

    @Override
    public String toString() {
        return "JPushResponse{cmd=" + cmd + ", rid=" + rid + ", requestId=" + rquestId + "}";
    }
}
