/*
 * Wraps a JPushResponse and reads a one-byte status from its body. Both constructors call
 * parseBody once the superclass constructor returns. parseBody reads the body's first byte into
 * status, which stays 0 when the body is null or the read fails.
 */
package cn.jpush.android.location2;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushResponse;

import java.nio.ByteBuffer;

public class LocationResponse extends JPushResponse {
    private int status = 0;

    public LocationResponse(JPushResponse jPushResponse) {
        this(jPushResponse.getCmd(), jPushResponse.getRid(), jPushResponse.rquestId, jPushResponse.getBody());
    }

    public LocationResponse(int cmd, long sid, long rid, ByteBuffer buf) {
        super(cmd, sid, rid, buf);
        parseBody();
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void parseBody() {
        final String TAG = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();
        try {
            if (body != null) {
                // ByteBuffer.get reads one signed byte at the current position and advances it. A
                // byte of 0xFF gives -1.
                status = body.get();
                Logger.ww(TAG, prefix + status);
            }
        } catch (Throwable e) {
            // An empty buffer throws here; it is caught, and status keeps its value of 0.
            Logger.ww(TAG, XorStringCodec._se_v1("").intern());
        }
    }

    @Override
    public String toString() {
        return XorStringCodec._se_v1("").intern() + status + XorStringCodec._se_v1("").intern() + super.toString();
    }
}
