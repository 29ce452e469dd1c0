/*
 * Builds the binary frames sent to the server and the key material used to encrypt them.
 * buildPayload and buildDefaultPayload run buildPayloadInternal, which gets an envelope from
 * CryptoUtil, stores its payload text in lastResponse and returns a Payload whose body records the
 * cipher mode, an optional config version and the IV. encryptAndFrame later reads lastResponse as
 * its key text, and PacketHandler.parsePacket falls back to it, so a payload must be built before
 * packets are encrypted. Most packet builders reserve two leading length bytes with writeShort(0),
 * write their fields, and fill those bytes through putShort with the writer's final position.
 */
package cn.jiguang.response;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.ConfigCache;
import cn.jiguang.control3.Logger2;
import cn.jiguang.device.ByteWriter;
import cn.jiguang.internal.JConstants;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AltCipher;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.StringDecoder;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class PacketBuilder {
    /**
     * Filled by the first randomSessionId call and returned unchanged after that, so every caller
     * in the process shares one id.
     */
    private static Integer sessionIdCache = null;
    private static final String defaultKey = StringDecoder.decode(new byte[]{});
    private static final String defaultSecret = StringDecoder.decode(new byte[]{});

    /**
     * Draws a SecureRandom int once, passes it through Math.abs, caches it, and returns the cached
     * value on later calls.
     */
    public static int randomSessionId() {
        if (null != sessionIdCache) {
            return sessionIdCache.intValue();
        }
        SecureRandom sr = new SecureRandom();
        sessionIdCache = Integer.valueOf(Math.abs(sr.nextInt()));
        return sessionIdCache.intValue();
    }

    public static Payload buildPayload(Context ctx, long uniqueId, String extra) {
        return buildPayloadInternal(ctx, uniqueId, extra, true);
    }

    /**
     * When the flag is set, the body carries a short config version after the mode byte, and the
     * Payload's serverFlag holds that version; when it is clear, both are omitted or zero.
     */
    private static Payload buildPayloadInternal(Context ctx, long uniqueId, String extra, boolean appendConfigVersion) {
        if (null == extra) {
            extra = "";
        }
        // Any non-positive id, such as the 0 passed by buildDefaultPayload, becomes the cached
        // session id, which then goes to the envelope as decimal text.
        if (uniqueId <= 0) {
            uniqueId = randomSessionId();
        }
        String key = defaultKey;
        String secret = defaultSecret;
        int v = 0;
        // Key, secret and version come from the secondary config only if versioning is requested
        // and a config exists; otherwise the class defaults and version 0 are used.
        if (appendConfigVersion) {
            ConfigCache.Config config = ConfigCache.getSecondaryConfig();
            if (config != null) {
                key = config.secondId;
                secret = config.secondToken;
                v = config.version;
            }
        }
        CryptoUtil.Envelope en = null;
        en = en.buildEnvelope(ctx, uniqueId + "", extra, key, secret,
                SessionManager.isMutedEnabled(ctx));
        byte[] resp = en.getPayload();
        // The text is shared state: encryptAndFrame and parsePacket use it as key text until the
        // next build overwrites it.
        lastResponse = new String(resp);
        ByteWriter bw = new ByteWriter();
        int encryptType = en.getMode();
        byte[] iv = en.getIv();
        // Mode 3 is written as 4 on the wire, and every other mode is written unchanged. For
        // example, mode 3 gives byte 4 and mode 1 gives byte 1, while Payload.type keeps the
        // unmapped mode.
        bw.writeByte(3 == encryptType ? 4 : encryptType);
        if (appendConfigVersion) {
            bw.writeShort(v);
        }
        bw.writeLengthPrefixed(iv);
        byte[] ret = copyBytes(bw.toByteArray());
        return new Payload(ret, encryptType, lastResponse, uniqueId, extra,
                appendConfigVersion ? v : 0);
    }

    /**
     * Immutable result of buildPayloadInternal: body is the framed mode/version/IV bytes,
     * responseText the key text, and requestId the id actually used after the zero substitution.
     */
    public static class Payload {
        public final byte[] body;
        public final int type;
        public final String responseText;
        public final long requestId;
        public final String extra;
        public final int serverFlag;

        public Payload(byte[] body, int type, String responseText, long requestId, String extra, int serverFlag) {
            this.body = body;
            this.type = type;
            this.responseText = responseText;
            this.requestId = requestId;
            this.extra = extra;
            this.serverFlag = serverFlag;
        }
    };

    private static String lastResponse = null;

    /**
     * The context is not read; this returns null until a payload has been built.
     */
    public static String getLastResponse(Context ctx) {
        return lastResponse;
    }

    /**
     * Reads a signed two-byte length and then that many bytes, so the buffer advances before
     * decoding. A length with the top bit set is negative and throws before the try. A decoding
     * failure returns null.
     */
    public static String readString(ByteBuffer data) {
        short dataLength = data.getShort();
        byte[] datas = new byte[dataLength];
        data.get(datas);
        String str = null;
        try {
            str = new String(datas, XorStringCodec.xorTransform("").intern());
        } catch (Throwable e) {}
        return str;
    }

    /**
     * Layout: two length bytes, version byte 0x08, command byte 0x02, an 8-byte id and a 4-byte
     * session id, followed by the time, random value, version, config and flag fields.
     */
    public static byte[] buildSessionPacket(long uniqueId, int sessionId, long time, short rand, int version,
                                            int config, int flag) {
        ByteWriter bw = new ByteWriter(1024 * 20);
        bw.writeShort(0);
        bw.writeByte(0x08);
        bw.writeByte(0x02);
        bw.writeLong(uniqueId);
        bw.writeInt(sessionId);
        bw.writeLong(time);
        bw.writeInt(rand);
        bw.writeByte(version);
        bw.writeShort(config);
        bw.writeByte(flag);
        bw.putShort(bw.getPosition(), 0);
        return bw.toByteArray();
    }

    /**
     * Uses command byte 0x01 under version 0x1E. The string fields go in a fixed order, with
     * appKey, bundleId and packageName first, so the reader must keep that order.
     */
    public static byte[] buildRegisterPacket(long uniqueId, long jid, String appKey, String packageName, String bundleId,
                                             long timestamp, byte platform, int jnum, String sdkVer,
                                             String osVer, String vendor,
                                             String ip, int abt, int ver, String cfg) {
        ByteWriter bw = new ByteWriter(1024 * 20);
        bw.writeShort(0);
        bw.writeByte(0x1E);
        bw.writeByte(0x01);
        bw.writeLong(uniqueId);
        bw.writeInt(0);
        bw.writeLong(jid);
        bw.writeByte(0x61);
        bw.writeByte(0);
        bw.writeShort(0);
        bw.writeString(appKey);
        bw.writeString(bundleId);
        bw.writeString(packageName);
        bw.writeByte(0);
        bw.writeInt(timestamp);
        bw.writeByte(platform);
        bw.writeByte(jnum);
        bw.writeString(sdkVer);
        bw.writeString(osVer);
        bw.writeString(vendor);
        bw.writeString(ip);
        bw.writeByte(abt);
        bw.writeByte(ver);
        bw.writeString(cfg);
        bw.putShort(bw.getPosition(), 0);
        return bw.toByteArray();
    }

    /**
     * The int after the time is the cached session id from randomSessionId, not a value passed by
     * the caller.
     */
    public static byte[] buildReportPacket(long time, String pkgList, String batteryAvg, String mlongitude,
                                           String mlatitude, long heartInterval, String macAdd) {
        byte[] bPacket1 = null;
        int magicString = PacketBuilder.randomSessionId();
        ByteWriter bw = new ByteWriter(1024 * 20);
        bw.writeShort(0);
        bw.writeByte(0x26);
        bw.writeByte(0x00);
        bw.writeLong(time);
        bw.writeInt(magicString);
        bw.writeLong(0);
        bw.writeString(pkgList);
        bw.writeString(batteryAvg);
        bw.writeString(mlongitude);
        bw.writeByte(0);
        bw.writeString(mlatitude);
        bw.writeInt(heartInterval);
        bw.writeString(macAdd);
        bw.putShort(bw.getPosition(), 0);
        bPacket1 = bw.toByteArray();
        return bPacket1;
    }

    /**
     * The header is 2 length + 1 version + 1 command + 8 rid + 4 session id + 8 time = 24 bytes,
     * which is exactly the bodyPos that encryptPacket keeps in clear text; msg follows and is
     * encrypted.
     */
    public static byte[] buildDataPacket(Context ctx, int command, int version, long rid, byte[] msg,
                                         long time) {
        ByteWriter bw = new ByteWriter(1024 * 20);
        bw.writeShort(0);
        bw.writeByte(version);
        bw.writeByte(command);
        bw.writeLong(rid);
        bw.writeInt(JConstants.tcpSessionId);
        // Zero means "now": the time is replaced with AnalyticsHelper's device value.
        if (time == 0) {
            time = AnalyticsHelper.getDeviceLongValue(ctx);
        }
        bw.writeLong(time);
        bw.writeBytes(msg);
        bw.putShort(bw.getPosition(), 0);
        return encryptPacket(ctx, bw.toByteArray());
    }

    public static byte[] encryptPacket(Context ctx, byte[] content) {
        return encryptAndFrame(ctx, content, new byte[0]);
    }

    /**
     * Keeps the first 24 bytes in clear, encrypts the rest with lastResponse, inserts extraHeader
     * between the two parts, and rewrites the length and cipher bytes of the result.
     */
    public static byte[] encryptAndFrame(Context ctx, byte[] content, byte[] extraHeader) {
        // Null or empty input is returned as is, without encryption or framing.
        if (null == content || content.length == 0) {
            return content;
        }
        // Content must be at least 24 bytes long; shorter input makes the body length negative and
        // throws here, outside the try.
        int bodyPos = 24;
        byte[] header = new byte[bodyPos];
        byte[] body = new byte[content.length - bodyPos];
        System.arraycopy(content, 0, header, 0, bodyPos);
        System.arraycopy(content, bodyPos, body, 0, body.length);
        String response = PacketBuilder.getLastResponse(ctx);
        try {
            byte algorithm = JConstants.tcpAlgorithm;
            // Algorithm 2 uses AltCipher. Any other value uses AES with the key text and its first
            // 16 characters, so in that branch a null or short key text throws inside the try and
            // the method returns null.
            if (algorithm == 2) {
                body = new AltCipher().encrypt(body, response);
            } else {
                body = CryptoUtil.aesProcess(body, response, response.substring(0, 16), true);
            }
            int extraLen = extraHeader != null ? extraHeader.length : 0;
            int pos = bodyPos + extraLen;
            // Example: a 32-byte encrypted body with no extra header gives len 56, so byte 0
            // becomes 0x80 and byte 1 becomes 0x38. Only 15 bits hold the length, because
            // PacketHeader masks the top bit off.
            int len = pos + body.length;
            byte[] data = new byte[len];
            System.arraycopy(header, 0, data, 0, bodyPos);
            if (extraLen > 0) {
                System.arraycopy(extraHeader, 0, data, bodyPos, extraLen);
            }
            System.arraycopy(body, 0, data, pos, body.length);
            // total frame length in the first two bytes, with the top bit set
            data[0] = (byte) ((len >>> 8) & 0xFF);
            data[1] = (byte) ((len) & 0xFF);
            data[0] |= 0x80;
            // Offset 4 is where PacketHeader reads encryptType, so the receiver learns which
            // cipher was used.
            data[4] = algorithm;
            return data;
        } catch (Exception e) {
            // Any encryption failure is logged to both the regular and the file log, and null is
            // returned instead of a frame.
            String failExceMsg = XorStringCodec.xorTransform("").intern() + e;
            String tag = XorStringCodec.xorTransform("").intern();
            Logger2.warn(tag, failExceMsg);
            Logger2.fileWarn(tag, XorStringCodec.xorTransform("").intern());
            return null;
        }
    }

    /**
     * Unlike the other builders, this frame has no length prefix and is not passed through
     * encryptPacket.
     */
    public static byte[] buildAuthPacket(short version, short platform, String id) {
        ByteWriter bw = new ByteWriter(1024 * 20);
        bw.writeByte(version);
        bw.writeByte(platform);
        bw.writeString(id);
        return bw.toByteArray();
    }

    /**
     * Returns a new array with the same bytes, so the Payload does not share the writer's buffer;
     * null input yields null.
     */
    private static byte[] copyBytes(byte[] src) {
        byte[] des = null;
        if (null == src) {
            return des;
        }
        des = new byte[src.length];
        System.arraycopy(src, 0, des, 0, src.length);
        return des;
    }

    /**
     * Same as buildPayload with id 0 and null extra, so the cached session id and an empty extra
     * are used.
     */
    public static Payload buildDefaultPayload(Context ctx) {
        return buildPayloadInternal(ctx, 0, null, true);
    }
}
