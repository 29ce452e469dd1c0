/*
 * Finds the text between a start marker and an end marker inside a byte array. extract turns both
 * markers into bytes with one charset. extractBetween then finds them with indexOf, copies the
 * bytes between them, decodes those bytes and returns the trimmed text. Every path returns null
 * instead of throwing when a marker is absent or anything fails.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

public final class MarkerExtractor {

    public static final String startMarker = StringDecoder.decode(new byte[]{});
    public static final String endMarker = StringDecoder.decode(new byte[]{});

    /**
     * Plain byte search that returns the first offset at or after fromIndex where all of target
     * matches, or -1. An empty target matches at fromIndex itself without a range check. Example:
     * data {1,2,3,2,3}, target {2,3}, fromIndex 2: offset 2 fails on 3 != 2, and offset 3 matches,
     * so the result is 3.
     */
    private static int indexOf(byte[] data, byte[] target, int fromIndex) {
        if (data == null || target == null) {
            return -1;
        }
        try {
            if (target.length == 0) {
                return fromIndex;
            }
            if (fromIndex < 0) {
                return -1;
            }
            if (data.length < target.length) {
                return -1;
            }
            // The bound data.length - target.length is the last start offset at which the whole
            // target still fits, so data[i + j] stays in range.
            for (int i = fromIndex; i <= data.length - target.length; i++) {
                boolean match = true;
                for (int j = 0; j < target.length; j++) {
                    if (data[i + j] != target[j]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    return i;
                }
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    public static String extract(byte[] data) {
        String charset = XorStringCodec._se_v1("").intern();
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            byte[] startBytes = startMarker.getBytes(charset);
            byte[] endBytes = endMarker.getBytes(charset);
            return extractBetween(data, startBytes, endBytes);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String extractBetween(byte[] data, byte[] startMarker, byte[] endMarker) {
        try {
            int startIdx = indexOf(data, startMarker, 0);
            if (startIdx == -1) {
                return null;
            }
            // The end search starts just past the start marker, so an end marker that overlaps or
            // comes before the start marker is never picked.
            int endIdx = indexOf(data, endMarker, startIdx + startMarker.length);
            if (endIdx == -1) {
                return null;
            }
            // Example: a start marker at 4 that is 3 bytes long and an end marker at 10 give 10 -
            // (4 + 3) = 3 content bytes, copied from offsets 7 to 9.
            int contentLength = endIdx - (startIdx + startMarker.length);
            if (contentLength < 0) {
                return null;
            }
            if (contentLength == 0) {
                return "";
            }
            if (startIdx + startMarker.length + contentLength > data.length) {
                return null;
            }
            byte[] contentBytes = new byte[contentLength];
            System.arraycopy(data, startIdx + startMarker.length, contentBytes, 0, contentLength);
            String result = new String(contentBytes, XorStringCodec._se_v1("").intern());
            // Only empty text becomes null here; text made only of whitespace passes this check
            // and is returned trimmed to an empty string.
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            return result.trim();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
