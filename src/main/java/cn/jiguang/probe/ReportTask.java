/*
 * Carries one received packet and its connection to a background step. a() first sends a report
 * event and then hands the bytes to PacketHandler.handlePacket. Any exception is caught and its
 * message logged, so a failing packet does not escape the run.
 */
package cn.jiguang.probe;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache3.ReportManager;
import cn.jiguang.response.PacketHandler;
import cn.jiguang.socket.BaseConnection;

// A packet received on the connection, handled off the reading thread.
class ReportTask extends cn.jiguang.av.b {
    private Context c;
    private byte[] a_4;
    private BaseConnection b;

    ReportTask(BaseConnection target, Context context, byte[] payload) {
        this.c = cn.jiguang.aw.d.a(context);
        this.a_4 = payload;
        // h_3 is an inherited field, set here when the task is created.
        this.h_3 = XorStringCodec._se_v1("").intern();
        this.b = target;
    }


    @Override
    public void a() {
        try {
            ReportManager.sendEvent(c, XorStringCodec._se_v1("").intern(), null);
            // Runs only after sendEvent returns; if sendEvent throws, the packet is not handled.
            PacketHandler.handlePacket(b, c, a_4);
        } catch (Throwable e) {
            cn.jiguang.x.f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }


}
