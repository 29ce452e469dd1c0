/*
 * Wraps a response stream together with its content type and declared length. text reads the whole
 * stream into memory and decodes it.
 */
package com.zx.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseBody {
    public final ContentType contentType;
    public final long contentLength;
    public final InputStream source;

    public ResponseBody(ContentType contentType, long contentLength, InputStream source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    public static ResponseBody create(ContentType contentType, long contentLength, InputStream source) {
        return new ResponseBody(contentType, contentLength, source);
    }

    public ContentType getContentType() {
        return contentType;
    }

    public InputStream getSource() {
        return source;
    }

    public String text() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            int n;
            // Reads in 4096-byte chunks until read returns -1. contentLength is not consulted, so
            // the whole stream is read whatever length was declared.
            while ((n = source.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // The source is closed even when a read fails, so the first call to text consumes the
            // body.
            source.close();
        }
        // Decodes with the content type's charset, or with UTF-8 when there is no content type.
        return new String(out.toByteArray(), contentType == null ? java.nio.charset.StandardCharsets.UTF_8 : contentType.charset());
    }
}
