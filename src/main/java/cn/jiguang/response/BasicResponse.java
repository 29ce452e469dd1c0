/*
 * Decodes a server reply body held in a ByteBuffer into fields, parsing as soon as the object is
 * constructed. A signed 16-bit status code is read first and selects what follows. Status 0 yields
 * a request id, version, message, timestamp and an optional one-byte flags value. Status 1012
 * yields a string that is handed to JConfig.applyJsonConfig. Read failures are caught and turn the
 * status into 10000.
 */
package cn.jiguang.response;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.config.JConfig;
import cn.jiguang.control3.Logger2;

import java.nio.ByteBuffer;

public class BasicResponse {

    private final PacketHeader config;
    private int version;
    public int requestId;
    public int statusCode;
    private String message;
    public int timestamp;
    private String content;
    /**
     * Holds the trailing byte as a signed value, or -1 when that byte was never read.
     */
    public int flags;
    private ByteBuffer buffer;

    /**
     * The buffer object itself is stored, so parsing advances the caller's buffer position. With a
     * null buffer only a warning is logged and every field keeps its default.
     */
    public BasicResponse(PacketHeader config, ByteBuffer buffer) {
        this.config = config;
        if (buffer != null) {
            this.buffer = buffer;
            parseBody();
        } else {
            Logger2.warn(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
        }
    }

    private void parseBody() {

        String tag = Hd0037a65._se_v1("").intern();

        try {
            // getShort sign-extends, so the status ranges from -32768 to 32767. If fewer than two
            // bytes remain, the status becomes 10000, which no case below handles.
            this.statusCode = this.buffer.getShort();
        } catch (Throwable e) {
            this.statusCode = 10000;
        }
        // Only positive codes are logged as errors, including the 10000 fallback. Zero and
        // negative codes pass silently.
        if (this.statusCode > 0) {
            String msg = new StringBuilder(Hd0037a65._se_v1("").intern()).append(this.statusCode).toString();
            Logger2.error(tag, msg);
        }
        ByteBuffer buffer = this.buffer;
        this.flags = -1;
        switch (this.statusCode) {
            case 0:
                // Fields are read in wire order: int, short, string, int. A failure part-way keeps
                // the fields already filled and sets the status to 10000.
                try {
                    this.requestId = buffer.getInt();
                    this.version = buffer.getShort();
                    this.message = PacketBuilder.readString(buffer);
                    this.timestamp = buffer.getInt();
                } catch (Throwable e) {
                    this.statusCode = 10000;
                }
                // This read is attempted even after the block above failed. A missing byte only
                // logs a warning and leaves flags at -1.
                try {
                    this.flags = buffer.get();
                    String msg = new StringBuilder(Hd0037a65._se_v1("").intern()).append(this.flags).toString();
                    Logger2.debug(tag, msg);
                } catch (Throwable e) {
                    String xe = new StringBuilder(Hd0037a65._se_v1("").intern()).append(e).toString();
                    Logger2.warn(tag, xe);
                }
                break;
            case 1012:

                try {
                    // If this read fails, content stays null and the status becomes 10000, but the
                    // configuration call below still runs with whatever content holds.
                    this.content = PacketBuilder.readString(buffer);
                } catch (Throwable e) {
                    this.statusCode = 10000;
                }
                JConfig.applyJsonConfig(JCoreManager.getAppContext(null), content);
                break;
        }
    }

    @Override
    public String toString() {
        // Includes fields left at their defaults, such as requestId 0 and a null message when the
        // status was not 0.
        return new StringBuilder(Hd0037a65._se_v1("").intern())
                .append(this.statusCode)
                .append(Hd0037a65._se_v1("").intern())
                .append(this.requestId)
                .append(Hd0037a65._se_v1("").intern())
                .append(this.version)
                .append(Hd0037a65._se_v1("").intern())
                .append(this.message)
                .append(Hd0037a65._se_v1("").intern())
                .append(this.timestamp)
                .append(Hd0037a65._se_v1("").intern())
                .append(this.flags)
                .append(Hd0037a65._se_v1("").intern())
                .append(this.content)

                .toString();
    }
}
