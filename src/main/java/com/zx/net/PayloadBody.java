/*
 * Base for request bodies that write themselves to a stream.
 */
package com.zx.net;

import java.io.IOException;
import java.io.OutputStream;

public abstract class PayloadBody {
    public abstract void writeTo(OutputStream out) throws IOException;

    public static PayloadBody fromString(ContentType contentType, String content) {
        // fromString encodes the text in the content type's charset, or in UTF-8 when the type is
        // null, and stores the bytes in a BufferedBody.
        return new BufferedBody(contentType, content.getBytes(contentType == null ? java.nio.charset.StandardCharsets.UTF_8 : contentType.charset()));
    }
}
