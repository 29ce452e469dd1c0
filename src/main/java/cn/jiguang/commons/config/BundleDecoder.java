/*
 * Turns a byte array stored in a Bundle into a JSONObject and remembers its leading id in the
 * static lastId.
 */
package cn.jiguang.commons.config;

import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public final class BundleDecoder {
    private static long lastId;
    private static long seq = 1;

    public static JSONObject decode(Bundle bundle) {
        String logLevel = XorStringCodec._se_v1("").intern();
        String msgDebug = XorStringCodec._se_v1("").intern();
        try {
            // Layout: an 8-byte big-endian id, a 2-byte length, then that many bytes of text in
            // the named charset.
            ByteBuffer bf = ByteBuffer.wrap(bundle.getByteArray(XorStringCodec._se_v1("")
                    .intern()));
            // lastId is set before parsing, so it changes even when a later step fails.
            lastId = bf.getLong();
            // The length is a signed short, so stored values above 32767 come out negative and the
            // array allocation throws.
            int len = bf.getShort();
            byte[] bs = new byte[len];
            bf.get(bs);
            String json = new String(bs, XorStringCodec._se_v1("").intern());
            Logger3.logDebug(logLevel, msgDebug + json);
            return new JSONObject(json);
        } catch (Throwable th) {
            Logger3.logWarnQuiet(logLevel, new StringBuilder(XorStringCodec._se_v1("")
                    .intern()).append(th.getMessage()).toString());
            return null;
        }
    }
}
