/*
 * Turns a raw frame received from a connection into a header and a decrypted body, and dispatches
 * it. parsePacket copies the first 20 bytes into a PacketHeader, takes the declared length minus
 * 20 as the body, and decrypts the body with the given key text or PacketBuilder's last response.
 * Each failure sends a report with its own code before returning null. handlePacket records the
 * traffic for the host and port in both outcomes, then passes a parsed packet to ActionCenter.
 */
package cn.jiguang.response;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache.TrafficManager;
import cn.jiguang.control2.ActionCenter;
import cn.jiguang.control3.Logger2;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.socket.BaseConnection;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.AltCipher;
import cn.jiguang.util.CryptoUtil;

import java.nio.ByteBuffer;

public class PacketHandler {

    /**
     * Returns null after a 1300 report when the frame is shorter than 20 bytes, after a 1301
     * report when the declared length is below 20, and after a 1302 report when decryption fails.
     */
    public static Pair<PacketHeader, ByteBuffer> parsePacket(Context context, byte[] response, String response2) {
        String TAG = XorStringCodec.xorTransform("").intern();
        String errormsg;
        if (response.length < 20) {
            errormsg = XorStringCodec.xorTransform("").intern();
            Logger2.fileWarn(TAG, errormsg);
            SessionManager.ReportSender.sendReport(context, 1300, errormsg);
            return null;
        }
        byte[] header = new byte[20];
        System.arraycopy(response, 0, header, 0, 20);
        PacketHeader packetHeader = new PacketHeader(false, header);
        Logger2.debug(TAG, XorStringCodec.xorTransform("").intern() + packetHeader.toString());
        // Example: a declared length of 52 gives a 32-byte body copied from offset 20. A declared
        // length larger than the frame throws in arraycopy, which handlePacket catches.
        int bodyLen = packetHeader.length - 20;
        if (bodyLen < 0) {
            errormsg = XorStringCodec.xorTransform("").intern();
            Logger2.fileWarn(TAG, errormsg);
            SessionManager.ReportSender.sendReport(context, 1301, errormsg);
            return null;
        }
        Logger2.verbose(TAG, XorStringCodec.xorTransform("").intern() + bodyLen);
        // An empty argument, as handlePacket always passes, falls back to the key text of the last
        // built payload.
        response2 = TextUtils.isEmpty(response2) ? PacketBuilder.getLastResponse(context) : response2;
        byte[] body = new byte[bodyLen];
        System.arraycopy(response, 20, body, 0, bodyLen);
        ByteBuffer bodyBuffer = null;
        if (!TextUtils.isEmpty(response2)) {
            try {
                // Type 2 uses AltCipher and 127 leaves the body unchanged, mirroring
                // encryptAndFrame; any other type is treated as AES with the first 16 characters
                // of the key text.
                if (packetHeader.encryptType == 2) {
                    body = new AltCipher().decrypt(body, response2);
                } else if (127 != packetHeader.encryptType) {
                    body = CryptoUtil.aesProcess(body, response2, response2.substring(0, 16), false);
                }
                bodyBuffer = ByteBuffer.wrap(body);
            } catch (Exception ex) {
                String failPrefix = XorStringCodec.xorTransform("").intern();
                Logger2.debug(TAG, failPrefix + ex.getMessage());
                errormsg = failPrefix + ex.getMessage();
                SessionManager.ReportSender.sendReport(context, 1302, errormsg);
                return null;
            }
        } else {
            System.arraycopy(response, 20, body, 0, bodyLen);
            bodyBuffer = ByteBuffer.wrap(body);
        }
        return new Pair<>(packetHeader, bodyBuffer);
    }

    /**
     * Returns true only when parsing succeeds and ActionCenter has taken the packet. A failed
     * parse sends report 1201. Any throwable, including copy errors from parsePacket, is logged
     * and gives false.
     */
    public static boolean handlePacket(BaseConnection connection, Context context, byte[] res) {
        String TAG = XorStringCodec.xorTransform("").intern();
        String remoteInfo = XorStringCodec.xorTransform("").intern();
        try {
            Pair<PacketHeader, ByteBuffer> el = parsePacket(context, res, "");
            String errorMsg = XorStringCodec.xorTransform("").intern();
            if (el != null) {
                TrafficManager.getInstance().recordUpload(connection.host + errorMsg + connection.port,
                        XorStringCodec.xorTransform("").intern(), res.length);
                AnalyticsHelper.getDeviceLongValue(context);
                Logger2.debug(TAG, remoteInfo + el.first);
                ActionCenter.getInstance().handlePacket(context, (PacketHeader) el.first, (ByteBuffer) el.second);
                return true;
            } else {
                SessionManager.ReportSender.sendReport(context, 1201,
                        XorStringCodec.xorTransform("").intern());
                TrafficManager.getInstance().recordUpload(connection.host + errorMsg + connection.port,
                        XorStringCodec.xorTransform("").intern(), res.length);
                return false;
            }
        } catch (Throwable ex) {
            Logger2.fileWarn(TAG, "" + ex.getMessage());
            return false;
        }
    }
}
