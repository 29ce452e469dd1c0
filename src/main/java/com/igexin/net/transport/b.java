package com.igexin.net.transport;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.config.SDKUrlConfig;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class b extends a_2 {

    public static final int a_5 = -2037;
    private static final String j = "";
    private static final int k = 10000;
    private Socket P;
    private com.igexin.c.a.b.a.a.a.d l;

    public b(com.igexin.c.a.b.a.a.a.d callback) {
        super(a_5, null);
        l = callback;
    }

    @Override
    public final void a() {
        super.a();
        Object[] args = new Object[0];
        com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), args);
        if (l != null) {
            if (g_3 == a_2.a.c) {
                l.a();
            } else if (g_3 == a_2.a.b) {
                if (!TextUtils.isEmpty(h)) {
                    l.a(new Exception(h));
                }
            } else if (g_3 == a_2.a.a) {
                Socket socket = P;
                if (socket != null) {
                    l.a(socket);
                }
            }
        }
        l = null;
    }

    @Override
    public final void b_() throws Exception {
        super.b_();

        com.igexin.push.c.c.a().d().a();

        String connectAddress = SDKUrlConfig.getConnectAddress();
        String host;
        int port;
        try {
            // parts[1] is the host, parts[2] the port
            String[] parts = com.igexin.c.a.b.g.a(connectAddress);
            host = parts[1];
            port = Integer.parseInt(parts[2]);
        } catch (Exception e) {
            com.igexin.c.a.c.a_2.a(e);
            com.igexin.c.a.c.a_2.a(new StringBuilder(XorStringCodec._se_v1("").intern()).append(e.toString()).toString(), new Object[0]);
            throw e;
        }
        com.igexin.c.a.c.a_2.a(new StringBuilder(XorStringCodec._se_v1("").intern()).append(connectAddress).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
        com.igexin.c.a.b.a.a.a.d callback = this.l;
        if (callback != null) {
            callback.b();
        }
        Socket socket = P = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), k);
            com.igexin.c.a.c.a_2.a(new StringBuilder(XorStringCodec._se_v1("").intern()).append(connectAddress).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
            com.igexin.c.a.c.a_2.a(new StringBuilder(XorStringCodec._se_v1("").intern()).append(connectAddress).append(XorStringCodec._se_v1("").intern()).append(port).toString(), new Object[0]);
            if (g_3 != a_2.a.c) {
                g_3 = a_2.a.a;
            }
        } catch (Exception e) {
            if (g_3 != a_2.a.c) {
                g_3 = a_2.a.b;
                h = e.toString();
            }
        }
        f = true;
    }

    @Override
    public final int c() {
        return a_5;
    }

    @Override
    public final void c_() {
        boolean wasRunning = this.i;
        boolean wasFinished = this.f;
        g_3 = a_2.a.c;
    }
}
