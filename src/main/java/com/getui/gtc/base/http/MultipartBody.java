/*
 * Builds a multipart body. The Builder collects parts, each with its Content-Disposition line,
 * under one random boundary. writeTo emits each part after a boundary delimiter and then writes a
 * closing delimiter. The boundary is also added to the content type so the receiver can split the
 * parts.
 */
package com.getui.gtc.base.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A multipart request body (RFC 2046), as sent by HTML forms with {@link #FORM}. */
public final class MultipartBody extends RequestBody {
    public static final MediaType MIXED = MediaType.get("multipart/mixed");
    public static final MediaType FORM = MediaType.get("multipart/form-data");

    private final String boundary;
    private final MediaType contentType;
    private final List<Part> parts;

    MultipartBody(String boundary, MediaType type, List<Part> parts) {
        this.boundary = boundary;
        // Appends the boundary to the type's text; for FORM and boundary b this gives
        // "multipart/form-data; boundary=b".
        this.contentType = MediaType.get(type + "; boundary=" + boundary);
        this.parts = parts;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The whole body is assembled in memory and written with one call, so large file parts are
        // held in full.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (Part part : parts) {
            // Multipart framing needs CRLF line ends, and each part starts with "--" followed by
            // the boundary.
            buf.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
            buf.write(("Content-Disposition: " + part.disposition + "\r\n").getBytes("UTF-8"));
            MediaType type = part.body.contentType();
            if (type != null) {
                buf.write(("Content-Type: " + type + "\r\n").getBytes("UTF-8"));
            }
            buf.write("\r\n".getBytes("UTF-8"));
            part.body.writeTo(buf);
            // The CRLF after the content separates it from the next delimiter.
            buf.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter ends with "--" to mark the last part.
        buf.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.write(buf.toByteArray());
    }

    static final class Part {
        final String disposition;
        final RequestBody body;

        Part(String disposition, RequestBody body) {
            this.disposition = disposition;
            this.body = body;
        }
    }

    public static final class Builder {
        /**
         * A random UUID makes it unlikely that part content contains the boundary.
         */
        private final String boundary = UUID.randomUUID().toString();
        /**
         * The type defaults to multipart/mixed, so form uploads must set FORM.
         */
        private MediaType type = MIXED;
        private final List<Part> parts = new ArrayList<>();

        public Builder setType(MediaType type) {
            this.type = type;
            return this;
        }

        public Builder addFormDataPart(String name, String value) {
            // A null content type encodes the text as UTF-8 and leaves out the part's Content-Type
            // line.
            return addFormDataPart(name, null, RequestBody.create(null, value));
        }

        public Builder addFormDataPart(String name, String filename, RequestBody body) {
            StringBuilder d = new StringBuilder("form-data; name=\"").append(name).append('"');
            if (filename != null) {
                // For name "f" and filename "a.txt" the disposition becomes form-data; name="f";
                // filename="a.txt".
                d.append("; filename=\"").append(filename).append('"');
            }
            parts.add(new Part(d.toString(), body));
            return this;
        }

        public MultipartBody build() {
            // build rejects an empty list of parts.
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            // Copied so that parts added to the builder later do not change a body already built.
            return new MultipartBody(boundary, type, new ArrayList<>(parts));
        }
    }
}
