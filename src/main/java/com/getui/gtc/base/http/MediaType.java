/*
 * Keeps a content-type string as given and extracts its charset parameter. get parses the string,
 * parse is the tolerant variant used for server headers, and charset resolves the name with a
 * fallback.
 */
package com.getui.gtc.base.http;

import java.nio.charset.Charset;
import java.util.Locale;

/** A content type such as {@code text/plain; charset=utf-8}. */
public final class MediaType {
    private final String value;
    private final String charset;

    private MediaType(String value, String charset) {
        this.value = value;
        this.charset = charset;
    }

    public static MediaType get(String value) {
        String charset = null;
        // Parameters are split on ';' and matched without regard to case; for text/html;
        // Charset="UTF-8" the charset becomes UTF-8 with the quotes removed.
        for (String part : value.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.US).startsWith("charset=")) {
                charset = p.substring(8).replace("\"", "");
            }
        }
        return new MediaType(value, charset);
    }

    /** Like {@link #get} but null for a blank or unusable value. */
    public static MediaType parse(String value) {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            return get(value);
        } catch (Throwable e) {
            return null;
        }
    }

    public Charset charset(Charset defaultValue) {
        try {
            // An unknown or illegal charset name falls back to the default instead of throwing.
            return charset != null ? Charset.forName(charset) : defaultValue;
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    @Override
    public String toString() {
        // Returns the original text unchanged, so a boundary or other parameter given at creation
        // is kept.
        return value;
    }
}
