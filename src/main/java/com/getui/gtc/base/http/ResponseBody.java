/*
 * Response content held entirely as a byte array together with its media type. string decodes it
 * and file writes it out. Because nothing is streamed, it can be read any number of times, and
 * close has nothing to release.
 */
package com.getui.gtc.base.http;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import com.getui.gtc.base.util.io.IOUtils;

/** A response body, read whole into memory. */
public final class ResponseBody implements Closeable {
    private final MediaType contentType;
    private final byte[] bytes;

    private ResponseBody(MediaType contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static ResponseBody create(MediaType contentType, byte[] bytes) {
        // A null array becomes an empty one, so bytes and contentLength never see null.
        return new ResponseBody(contentType, bytes != null ? bytes : new byte[0]);
    }

    public MediaType contentType() {
        return contentType;
    }

    public long contentLength() {
        return bytes.length;
    }

    public byte[] bytes() {
        // Hands out the internal array, so changes made to it show in later reads.
        return bytes;
    }

    public String string() {
        // Uses the type's charset, else UTF-8; for text/plain; charset=ISO-8859-1 the bytes are
        // read as Latin-1.
        Charset cs = contentType != null ? contentType.charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
        return new String(bytes, cs);
    }

    /** Writes the body to a file. */
    public void file(File file) throws IOException {
        IOUtils.saveToFile(bytes, file);
    }

    @Override
    public void close() {
    }
}
