/*
 * Builds JSON reports and hands them to SessionController.reportJsonWithTag. The two public entry
 * points take different inputs: a ReportManager payload with its Envelope, or a PacketBuilder
 * payload. Both feed buildReport, which writes six fields: source, mode, timestamp, a hashed key,
 * text content and Base64 data. A null context or payload returns silently. Any other failure is
 * logged and never thrown.
 */
package cn.jiguang.control2;

import android.content.Context;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache3.ReportManager;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.device.ByteWriter;
import cn.jiguang.response.PacketBuilder;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.HashUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class BackendDecryptReporter {
    private static final String TAG = "BackendDecryptReporter";

    public static void reportDecryptResult(Context context, ReportManager.ReportPayload reportPayload) {
        if (context == null || reportPayload == null) {
            return;
        }
        try {
            CryptoUtil.Envelope requestInfo = reportPayload.getRequestInfo();
            // A mode of -1 means the payload carried no envelope.
            int mode = requestInfo != null ? requestInfo.getMode() : -1;
            String appVersion = "";
            byte[] encodeResult = null;
            if (requestInfo != null) {
                byte[] payload = requestInfo.getPayload();
                if (payload != null) {
                    // The envelope payload bytes become text using the platform default charset.
                    appVersion = new String(payload);
                }
                // The envelope's mode and IV are repacked here, not its payload.
                encodeResult = encodeResult(requestInfo);
            }
            SessionController.reportJsonWithTag(context, buildReport(XorStringCodec.xorTransform("").intern(), mode, appVersion, encodeResult, reportPayload.getTimestamp(), reportPayload.getAppId()), XorStringCodec.xorTransform("").intern());
        } catch (Throwable e) {
            Logger2.error(TAG, XorStringCodec.xorTransform("").intern(), e);
        }
    }

    public static void reportAesKeyResult(Context context, PacketBuilder.Payload payload, String source) {
        if (context == null || payload == null) {
            return;
        }
        try {
            // Here the caller supplies the source, and the report tag is a literal rather than a
            // computed string.
            SessionController.reportJsonWithTag(context, buildReport(source, payload.type, payload.responseText, payload.body, payload.requestId, payload.extra), "backend_decrypt");
        } catch (Throwable e) {
            Logger2.error(TAG, "report(AesKeyResult) failed", e);
        }
    }

    /**
     * The key is never stored raw, only as a lowercase hex digest. Null content is written as ""
     * and null data as "". Base64 flag 2 is NO_WRAP, so the encoded data has no line breaks.
     */
    private static JSONObject buildReport(String source, int mode, String content, byte[] data, long timestamp, String key) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(XorStringCodec.xorTransform("").intern(), source);
        json.put(XorStringCodec.xorTransform("").intern(), mode);
        json.put(XorStringCodec.xorTransform("").intern(), timestamp);
        json.put(XorStringCodec.xorTransform("").intern(), encodeLowerHex(key));
        if (content == null) {
            content = "";
        }
        json.put(XorStringCodec.xorTransform("").intern(), content);
        json.put(XorStringCodec.xorTransform("").intern(), data != null ? Base64.encodeToString(data, 2) : "");
        return json;
    }

    /**
     * A null value is hashed as an empty string. A null digest or any exception returns "", so a
     * bad key can never make the report fail.
     */
    private static String encodeLowerHex(String value) {
        try {
            if (value == null) {
                value = "";
            }
            byte[] digestBytes = HashUtils.digestBytes(value.getBytes(XorStringCodec.xorTransform("").intern()));
            if (digestBytes == null) {
                return "";
            }
            // Locale.US keeps the lowercase hex the same whatever the device locale.
            return HashUtils.toHexString(digestBytes).toLowerCase(Locale.US);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Packs one mode byte, then the IV through writeLengthPrefixed. For example, mode 3 with a
     * 16-byte IV becomes byte 4, then the length prefix, then the 16 IV bytes. On any failure it
     * returns null, and buildReport then writes "".
     */
    private static byte[] encodeResult(CryptoUtil.Envelope envelope) {
        if (envelope == null) {
            return null;
        }
        try {
            int embeddedTarget = envelope.getMode();
            byte[] iv = envelope.getIv();
            // mode 3 is written as 4
            if (3 == embeddedTarget) {
                embeddedTarget = 4;
            }
            ByteWriter byteWriter = new ByteWriter();
            byteWriter.writeByte(embeddedTarget);
            byteWriter.writeLengthPrefixed(iv);
            return byteWriter.toByteArray();
        } catch (Throwable e) {
            return null;
        }
    }
}
