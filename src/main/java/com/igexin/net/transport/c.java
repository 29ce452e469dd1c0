package com.igexin.net.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.core.d_2;
import com.igexin.push.network.a;

import java.net.Socket;

public final class c extends Handler {
    public c(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        try {
            d connection;
            switch (j.a()[message.what] - 1) {
                case 0:
                    connection = d.a();
                    boolean connected = (connection.a_3 == null || connection.a_3.isClosed()) ? false : true;
                    if (connected || connection.d_3 != null) {
                        StringBuilder stringBuilder = new StringBuilder(XorStringCodec._se_v1("").intern());
                        stringBuilder.append(connected).append(XorStringCodec._se_v1("").intern()).append(connection.d_3);
                        com.igexin.c.a.c.a_2.a(stringBuilder.toString(), new Object[0]);
                        return;
                    }
                    com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), new Object[0]);
                    connection.d_3 = new b(new d$1(connection));
                    com.igexin.c.a.b.e.a().a(connection.d_3, true);
                    return;
                case 2:
                    d.a().a((Socket) message.obj);
                    return;
                case 3:
                    connection = d.a();
                    if (connection.i()) {
                        if (!connection.f) {
                            connection.b();
                            connection.f = true;
                            return;
                        }
                        return;
                    }
                    return;
                case 4:
                    connection = d.a();
                    connection.j();
                    if (connection.d_3 == null && connection.c == null && connection.b_3 == null) {
                        connection.b();
                        return;
                    } else if (connection.i()) {
                        connection.b();
                        return;
                    } else {
                        connection.h();
                        return;
                    }
                case 5:
                    d.a();
                    d_2.a.a();
                    a.a(j.a);
                    return;
                case 6:
                    connection = d.a();
                    String text = (String) message.obj;
                    com.igexin.c.a.c.a_2.b(XorStringCodec._se_v1("").intern(), text + XorStringCodec._se_v1("").intern());
                    connection.c();
                    return;
                default:
                    return;
            }
        } catch (Throwable t) {
            com.igexin.c.a.c.a_2.a(t);
        }
    }
}
