/*
 * Converts between typed push messages and wire packets in a codec chain. Encoding copies each
 * message's type, serialized payload, options and extra flags into a new Packet. Decoding picks a
 * message class from the trailer flag, accepts only versions 0x01 and 0x07, and parses the
 * payload. It may then check the result with isValidResponse. A packet that fails any step decodes
 * to null.
 */
package com.igexin.push.codec;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.core.kit.common.BaseCodec;
import com.igexin.push.connect.protocol.BaseProtocol;
import com.igexin.push.connect.protocol.AckMessage;
import com.igexin.push.protocol.BasePacket;
import com.igexin.push.protocol.ClientInfoMessage;
import com.igexin.push.connect.protocol.HeartbeatMessage;
import com.igexin.push.protocol.LoginEvent;
import com.igexin.push.protocol.Packet;
import com.igexin.push.protocol.PushMessage;
import com.igexin.push.protocol.StatusEvent;
import com.igexin.push.protocol.StatusPacket;

import org.json.JSONObject;

public final class MessageCodec extends BaseCodec {
    private static final String TAG = "";

    /**
     * A zero byte goes to the base codec, and the given codec becomes the next codec in the chain.
     */
    public MessageCodec(String url, BaseCodec options) {
        super(url, (byte) 0);
        this.setNext(options);
    }

    /**
     * Returns true only for flag 0x1a, a PushMessage that reports isResponse with non-null
     * content, and content that parses as JSON holding the looked-up key with the expected value.
     * The flag test runs first, so the cast only meets PushMessage objects. Content that is not
     * valid JSON, or not a String, is logged and gives false.
     */
    private static boolean isValidResponse(Packet packet, BasePacket msg) {
        String responseKey = XorStringCodec._se_v1("").intern();
        if (packet.trailerFlag != 0x1a) return false;
        PushMessage userMsg = (PushMessage)msg;
        if (!userMsg.isResponse() || userMsg.content == null) return false;
        
        try {
            JSONObject json = new JSONObject((String) userMsg.content);
            if (json.has(responseKey)) {
                String val = json.getString(responseKey);
                if (val != null && val.equals(XorStringCodec._se_v1("").intern())) {
                    return true;
                }
            }
        } catch (Exception e) {
            PushLogger.logException(e);
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + e.toString(), new Object[0]);
        }
        return false;
    }

    private static BaseProtocol decodeMessage(Object packet) throws Exception {
        if (packet == null) return null;
        Packet p = (Packet)packet;
        BasePacket res = null;

        // 按消息类型创建对应的消息对象
        switch (p.trailerFlag) {
            // An unknown flag returns null before the version is checked.
            case 0x00:
                res = new HeartbeatMessage();
                break;
            case 0x05:
                res = new StatusPacket();
                break;
            case 0x09:
                res = new ClientInfoMessage();
                break;
            case 0x14:
                res = new LoginEvent();
                break;
            case 0x1a:
                res = new PushMessage();
                break;
            case 0x25:
                res = new AckMessage();
                break;
            case 0x61:
                res = new StatusEvent();
                break;
            default:
                return null;
        }

        // Packets of other versions are dropped before their payload is parsed.
        if (p.version != 0x01 && p.version != 0x07) return null;
        if (res != null) {
            res.parse(p.payload);
            // category为0x07时，仅在extra为0x20时校验响应
            if (p.version == 0x07) {
                // For version 0x07 the response check runs only when cipherMode is 0x20. With any
                // other cipherMode, the parsed message is returned whatever its type.
                if (p.cipherMode == 0x20 && !isValidResponse(p, res)) {
                    PushLogger.errorTagged(XorStringCodec._se_v1("").intern(),
                                          XorStringCodec._se_v1("").intern());
                    return null;
                }
                return res;
            }
            
            // The check fails for every flag but 0x1a, so a version 0x01 packet survives only as a
            // qualifying PushMessage.
            if (!isValidResponse(p, res)) return null;
            return res;
        }
        return null;
    }

    @Override
    public final Object encode(Object obj) throws Exception {
        // messageType is narrowed to a byte, so 0x11A would be sent as flag 0x1A. extraFlags is
        // stored in the packet's messageType field.
        if (obj instanceof BasePacket) {
            BasePacket msg = (BasePacket)obj;
            Packet result = new Packet();
            result.trailerFlag = (byte)msg.messageType;
            result.setPayload(msg.serialize());
            result.options = msg.options;
            result.messageType = msg.extraFlags;
            return result;
        } else if (obj instanceof BasePacket[]) {
            BasePacket[] msgs = (BasePacket[])obj;
            Packet[] packets = new Packet[msgs.length];
            for (int i = 0; i < msgs.length; i++) {
                Packet p = new Packet();
                p.trailerFlag = (byte)msgs[i].messageType;
                p.setPayload(msgs[i].serialize());
                p.options = msgs[i].options;
                p.messageType = msgs[i].extraFlags;
                packets[i] = p;
            }
            return packets;
        }
        return null;
    }

    @Override
    public final Object decode(Object obj) throws Exception {
        return decodeMessage(obj);
    }
}
