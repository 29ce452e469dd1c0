/*
 * Request content that knows its media type and writes itself to a stream. The create factories
 * wrap a string, a byte array or a file, and contentLength defaults to -1 for an unknown length.
 */
package com.getui.gtc.base.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import com.getui.gtc.base.util.io.IOUtils;

public abstract class RequestBody {

    public abstract MediaType contentType();

    public long contentLength() throws IOException {
        return -1;
    }

    public abstract void writeTo(OutputStream out) throws IOException;

    public static RequestBody create(MediaType contentType, String content) {
        // The string is encoded in the type's charset, or in UTF-8 when there is no type or its
        // charset is missing or unknown.
        Charset cs = contentType != null ? contentType.charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
        return create(contentType, content.getBytes(cs));
    }

    public static RequestBody create(final MediaType contentType, final byte[] content) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return content.length;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // Writes the same array each time, so the body can be written more than once, as
                // the logger and crypt interceptor do.
                out.write(content);
            }
        };
    }

    public static RequestBody create(final MediaType contentType, final File file) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // File.length returns 0 for a missing file.
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                // The file is read whole on each write, so the content sent is what the file holds
                // at send time, not at creation.
                out.write(IOUtils.readFile(file));
            }
        };
    }
}
