/*
 * Parses a media type string into a lowercased type and subtype plus an optional charset
 * parameter, and keeps the original text as its identity for equals, hashCode and toString. parse
 * matches the type at the start of the string, then walks the rest one parameter match at a time.
 * parseOrNull turns a parse failure into null, and charset() resolves the stored name with UTF-8
 * as the fallback.
 */
package com.zx.net;

import apkmanager.stringen.v1.XorStringCodec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentType {
    public static final Pattern TYPE_PATTERN = Pattern.compile(XorStringCodec._se_v1("").intern());
    public static final Pattern PARAMETER_PATTERN = Pattern.compile(XorStringCodec._se_v1("").intern());
    public final String charsetName;
    public final String value;

    public ContentType(String value, String type, String subtype, String charsetName) {
        this.value = value;
        this.charsetName = charsetName;
    }

    public static ContentType parse(String string) {
        Matcher matcher = TYPE_PATTERN.matcher(string);
        // lookingAt anchors the match at the start without requiring it to cover the whole string,
        // so the parameters after the type are left for the loop below.
        if (matcher.lookingAt()) {
            String type = matcher.group(1).toLowerCase(Locale.US);
            String subtype = matcher.group(2).toLowerCase(Locale.US);
            Matcher parameterMatcher = PARAMETER_PATTERN.matcher(string);
            String charset = null;
            int end = matcher.end();
            // Each pass limits the parameter matcher to the unread tail and moves end past the
            // match. A tail that does not match throws, so the loop ends either at the end of the
            // string or with an exception.
            while (end < string.length()) {
                parameterMatcher.region(end, string.length());
                boolean lookingAt = parameterMatcher.lookingAt();
                String separator = XorStringCodec._se_v1("").intern();
                String name, parameterValue;
                if (lookingAt) {
                    // Only a parameter whose name equals the fixed name compared here, ignoring
                    // case, is kept. Group 2 holds a value that may be quoted, and group 3 is read
                    // when group 2 is absent.
                    if ((name = parameterMatcher.group(1)) != null && name.equalsIgnoreCase(XorStringCodec._se_v1("").intern())) {
                        if ((parameterValue = parameterMatcher.group(2)) != null) {
                            String quote = XorStringCodec._se_v1("").intern();
                            // One character is stripped from each end only when the value both
                            // starts and ends with the quote and is longer than two characters. A
                            // quoted value of length 7, for example, becomes its 5 inner
                            // characters.
                            if (parameterValue.startsWith(quote) && parameterValue.endsWith(quote) && parameterValue.length() > 2) {
                                parameterValue = parameterValue.substring(1, parameterValue.length() - 1);
                            }
                        } else {
                            parameterValue = parameterMatcher.group(3);
                        }
                        // A repeated charset parameter is accepted only when it names the same
                        // charset ignoring case, and the later spelling replaces the earlier one.
                        // A different value throws.
                        if (charset == null || parameterValue.equalsIgnoreCase(charset)) {
                            charset = parameterValue;
                        } else {
                            throw new IllegalArgumentException(new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(charset).append(XorStringCodec._se_v1("").intern()).append(parameterValue).append(separator).append(string).append("\"").toString());
                        }
                    }
                    end = parameterMatcher.end();
                } else {
                    throw new IllegalArgumentException(LogBuilder.build(XorStringCodec._se_v1("").intern()).append(string.substring(end)).append(separator).append(string).append("\"").toString());
                }
            }
            return new ContentType(string, type, subtype, charset);
        }
        // Reached when the string does not begin with a type and subtype that the type pattern
        // accepts.
        throw new IllegalArgumentException(new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(string).append("\"").toString());
    }

    /**
     * Only IllegalArgumentException is turned into null; any other exception from parse still
     * propagates.
     */
    public static ContentType parseOrNull(String string) {
        try {
            return parse(string);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Charset.forName throws IllegalArgumentException subclasses for illegal and unsupported
     * names, and those are swallowed. As a result, a missing or unknown charset both yield UTF-8.
     */
    public Charset charset() {
        Charset charset = StandardCharsets.UTF_8;
        try {
            String name = this.charsetName;
            if (name != null) {
                charset = Charset.forName(name);
            }
        } catch (IllegalArgumentException e) {
        }
        return charset;
    }

    /**
     * Equality uses the full original string. Two strings that differ only in case or spacing are
     * therefore unequal, even though parse lowercases the type and subtype.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ContentType) && ((ContentType) obj).value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value;
    }
}
