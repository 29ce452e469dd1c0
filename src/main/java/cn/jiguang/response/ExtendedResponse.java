/*
 * Decodes another server reply layout from a ByteBuffer into fields, parsing as soon as the object
 * is constructed. A signed 16-bit status selects the layout. Status 0 gives a long id, two strings
 * and an optional int. Status 1012 gives a string passed to JConfig.applyJsonConfig, and status
 * 1007 gives a string stored in ackPayload. A caught read failure sets the status to 10000.
 */
package cn.jiguang.response;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.config.JConfig;
import cn.jiguang.control3.Logger2;

import java.nio.ByteBuffer;

public class ExtendedResponse {

    private final PacketHeader config;
    public int statusCode;
    public String text3;
    public String text1;
    public String text2;
    public long messageId;
    public int extraInt;
    private String appPayload;
    private ByteBuffer buffer;
    private String ackPayload;

    /**
     * Parsing consumes the passed buffer from its current position. With a null buffer only a
     * warning is logged and all fields keep their defaults.
     */
    public ExtendedResponse(PacketHeader config, ByteBuffer buffer) {
        this.config = config;
        if (buffer != null) {
            this.buffer = buffer;
            parseBody();
        } else {
            Logger2.warn(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
        }
    }

    private void parseBody() {

        try {
            this.statusCode = this.buffer.getShort();
        } catch (Throwable e) {
            // Fewer than two bytes left makes the status 10000, which matches no case below. The
            // other fields then stay at their defaults, and the status is logged as an error
            // because it is positive.
            this.statusCode = 10000;
        }
        if (this.statusCode > 0) {
            String msg = new StringBuilder(Hd0037a65._se_v1("").intern())
                    .append(this.statusCode)
                    .toString();
            Logger2.error(Hd0037a65._se_v1("").intern(), msg);
        }
        ByteBuffer buffer = this.buffer;
        switch (this.statusCode) {
            case 0:
                // On a failure, fields already read stay set. For example, messageId survives if
                // text1 cannot be read.
                try {
                    this.messageId = buffer.getLong();
                    this.text1 = PacketBuilder.readString(buffer);
                    this.text2 = PacketBuilder.readString(buffer);
                    // The trailing int is optional. A body that ends right after text2 leaves
                    // extraInt at 0 without counting as a failure.
                    if (buffer.remaining() >= 4) {
                        this.extraInt = buffer.getInt();
                    }
                } catch (Throwable e) {
                    this.statusCode = 10000;
                }
                break;
            case 1012:

                try {
                    // The configuration call below runs even when this read fails and appPayload
                    // is still null.
                    this.appPayload = PacketBuilder.readString(buffer);
                } catch (Throwable e) {
                    this.statusCode = 10000;
                }
                JConfig.applyJsonConfig(JCoreManager.getAppContext(null), appPayload);
                break;
            case 1007:

                try {
                    // This value is kept only in the field and is not printed by toString.
                    this.ackPayload = PacketBuilder.readString(buffer);
                } catch (Throwable e) {
                    this.statusCode = 10000;
                }
                break;
        }
    }

    /**
     * Treats null and a zero-length string alike, so toString prints false for both.
     */
    private boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    @Override
    public String toString() {
        // text1 and text3 appear only as true or false for presence, while text2 and appPayload
        // are printed as they are.
        return new StringBuilder(Hd0037a65._se_v1("").intern()).append(this.statusCode)
                .append(Hd0037a65._se_v1("").intern())
                .append(this.messageId)
                .append(Hd0037a65._se_v1("").intern())
                .append(!isEmpty(this.text1))
                .append(Hd0037a65._se_v1("").intern())
                .append(this.text2)
                .append(Hd0037a65._se_v1("").intern())
                .append(!isEmpty(this.text3))
                .append(Hd0037a65._se_v1("").intern())
                .append(this.extraInt)
                .append(Hd0037a65._se_v1("").intern())
                .append(this.appPayload)
                .toString();
    }
}
