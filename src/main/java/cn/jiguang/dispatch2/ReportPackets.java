package cn.jiguang.dispatch2;

import cn.jiguang.device.ByteWriter;

// Body of a report packet: the server's sequence id and the JSON text.
class ReportPackets {
    static byte[] pack(long sequenceId, String json) {
        ByteWriter writer = new ByteWriter(8192);
        writer.writeLong(sequenceId);
        writer.writeString(json);
        return writer.toByteArray();
    }
}
