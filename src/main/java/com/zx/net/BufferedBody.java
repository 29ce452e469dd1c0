/*
 * A request body held fully in memory: its length is the array's length, and writeTo writes the
 * whole array in one call.
 */
package com.zx.net;

import java.io.IOException;
import java.io.OutputStream;

public class BufferedBody extends PayloadBody {
    public final ContentType contentType;
    public final long contentLength;
    public final byte[] content;

    public BufferedBody(ContentType contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
        // A null content array throws NullPointerException here.
        this.contentLength = content.length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
