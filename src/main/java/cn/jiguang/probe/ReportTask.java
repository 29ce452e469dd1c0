package cn.jiguang.probe;

import android.content.Context;

import cn.jiguang.response.PacketHandler;
import cn.jiguang.socket.BaseConnection;

// A packet received on the connection, handled off the reading thread.
class ReportTask implements Runnable {
    private final BaseConnection connection;
    private final Context context;
    private final byte[] packet;

    ReportTask(BaseConnection connection, Context context, byte[] packet) {
        this.connection = connection;
        this.context = context;
        this.packet = packet;
    }

    @Override
    public void run() {
        PacketHandler.handlePacket(connection, context, packet);
    }
}
