package cn.jiguang.ac;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.internal.JConstants;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.Callable;

public class o implements Callable<Object> {
    private final k a_3;
    private final p b_3;
    private final f c_3;
    private g e_3;
    private Set<String> d_3;

    public o(k controller, g server, Set<String> extraTags) {
        this.a_3 = controller;
        this.b_3 = null;
        this.c_3 = null;
        this.e_3 = server;
        this.d_3 = extraTags;
    }

    public o(k controller, p runner, f selector) {
        this.a_3 = controller;
        this.b_3 = runner;
        this.c_3 = selector;
    }

    private static void a(Context context, l result) {
        if (result != null && !result.a()) {
            String allowedAddresses = g.a(result.a);
            String deniedAddresses = g.a(result.b);
            String others = g.a(result.c);
            String backups = g.a(result.d);
            String lastBrokenIPs = g.a(result.e);
            String extra = result.f_3 != null ? result.f_3.toString() : null;
            String networkName = cn.jiguang.aw.o.a(context);
            StringBuilder sb = new StringBuilder(XorStringCodec._se_v1("").intern());
            sb.append(allowedAddresses).append(XorStringCodec._se_v1("").intern());
            sb.append(deniedAddresses).append(XorStringCodec._se_v1("").intern());
            sb.append(networkName);
            cn.jiguang.x.f.c(XorStringCodec._se_v1("").intern(), sb.toString());
            a(context, allowedAddresses, deniedAddresses);
            cn.jiguang.e.f.a(context, cn.jiguang.e.d.d(false).a(others), cn.jiguang.e.d.d(true).a(backups), cn.jiguang.e.d.aH().a(lastBrokenIPs), cn.jiguang.e.d.aK().a(extra), cn.jiguang.e.d.aE().a(result.h),
                    cn.jiguang.e.d.aF().a(SystemClock.elapsedRealtime()));
            cn.jiguang.e.f.a(context, cn.jiguang.e.d.ax().a(networkName));
            cn.jiguang.w.j.a(context, result.i);
            cn.jiguang.w.j.b(context, result.j);
            cn.jiguang.w.j.c(context, result.k);
        }
    }

    private static void a(Context context, String allowedAddresses, String deniedAddresses) {
        long now = System.currentTimeMillis();
        String historyDenied = cn.jiguang.e.f.a(context, cn.jiguang.e.d.aD());
        String historyAllowed = cn.jiguang.e.f.a(context, cn.jiguang.e.d.aC());
        boolean recordNewAllow = false;
        boolean recordNewDeny = false;
        String seperator = XorStringCodec._se_v1("").intern();
        if (!TextUtils.isEmpty(historyAllowed)) {
            String[] tmp = historyAllowed.split(seperator);
            if (tmp != null && tmp.length > 0) {
                if (!TextUtils.equals(tmp[0], allowedAddresses)) {
                    recordNewAllow = true;
                } else if (tmp.length > 1 && g.b(tmp[1])) {
                    recordNewAllow = true;
                }
            } else {
                recordNewAllow = true;
            }
        } else {
            recordNewAllow = true;
        }
        if (recordNewAllow) {
            String newAllowed = allowedAddresses + seperator + now;
            cn.jiguang.e.f.a(context, cn.jiguang.e.d.aC().a(newAllowed));
        }
        if (!TextUtils.isEmpty(historyDenied)) {
            String[] tmp = historyDenied.split(seperator);
            if (tmp != null && tmp.length > 0) {
                if (!TextUtils.equals(tmp[0], deniedAddresses)) {
                    recordNewDeny = true;
                } else if (tmp.length > 1 && g.b(tmp[1])) {
                    recordNewDeny = true;
                }
            } else {
                recordNewDeny = true;
            }
        } else {
            recordNewDeny = true;
        }
        if (recordNewDeny) {
            String newDenied = deniedAddresses + seperator + now;
            cn.jiguang.e.f.a(context, cn.jiguang.e.d.aD().a(newDenied));
        }
    }

    private Object[] a(DatagramSocket socket, InetAddress ip, int port) {
        Object[] result = new Object[2];
        result[1] = 0L;
        byte[] message;
        try {
            message = a_3.a(d_3);
        } catch (cn.jiguang.ae.f e) {
            result[0] = e.a();
            return result;
        }

        String requestKey = cn.jiguang.am.d.a().b(ip.getHostAddress(), port);
        cn.jiguang.am.c.a().b(ip.getHostAddress() + XorStringCodec._se_v1("").intern() + port, XorStringCodec._se_v1("").intern(), message.length);
        long startTime = cn.jiguang.am.e.a(JConstants.getAppContext(), 4);
        DatagramPacket packet = new DatagramPacket(message, message.length, ip, port);

        long t1 = SystemClock.uptimeMillis();
        byte[] response;
        try {
            response = c.a(socket, packet);
        } catch (Exception e) {
            cn.jiguang.am.e.a(JConstants.getAppContext(), 4, startTime, 3, "");
            cn.jiguang.am.d.a().c(requestKey, 3);
            result[0] = 3;
            result[1] = SystemClock.uptimeMillis() - t1;
            return result;
        }

        cn.jiguang.am.e.a(JConstants.getAppContext(), 4, startTime);
        int bytes = response.length;
        cn.jiguang.am.c.a().c(ip.getHostAddress() + XorStringCodec._se_v1("").intern() + port, XorStringCodec._se_v1("").intern(), bytes);
        result[1] = SystemClock.uptimeMillis() - t1;
        try {
            response = c.a(response);
        } catch (cn.jiguang.ae.f e) {
            result[0] = e.a();
            cn.jiguang.am.d.a().c(requestKey, e.a());
            return result;
        }

        String content = new String(response);
        l config = new l(content);
        if (config.a()) {
            result[0] = 6;
            cn.jiguang.am.d.a().c(requestKey, 6);
            return result;
        }
        cn.jiguang.am.d.a().c(requestKey, 0);
        a(a_3.a_3, config);
        config.g_3 = new g(ip, port);
        result[0] = config;
        return result;
    }

    public l a() {
        try {
            if (c_3 != null) {
                int networkState = a_3.b();
                g ipAddress = c_3.a(networkState);
                return a(ipAddress);
            } else {
                return a(e_3);
            }
        } catch (Throwable e) {
            StringBuilder message = new StringBuilder(XorStringCodec._se_v1("").intern());
            message.append(e);
            cn.jiguang.x.f.i(XorStringCodec._se_v1("").intern(), message.toString());
        }
        return null;
    }

    @Override
    public Object call() {
        return a();
    }

    public l a(g server) {
        String separator = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String message = XorStringCodec._se_v1("").intern();
        String messageDebug = XorStringCodec._se_v1("").intern();
        String messageError = XorStringCodec._se_v1("").intern();
        if (server == null || server.c == null) {
            return null;
        }

        DatagramSocket socket = null;
        l result = null;
        try {
            socket = new DatagramSocket();
            // configured host and port override the given server
            if (!TextUtils.isEmpty(cn.jiguang.ab.a.l_2)) {
                server.c = InetAddress.getByName(cn.jiguang.ab.a.l_2);
            }
            if (cn.jiguang.ab.a.m > 0) {
                server.b = cn.jiguang.ab.a.m;
            }
            cn.jiguang.x.f.c(tag, messageDebug + server.c + separator + server.b);
            Object[] values = a(socket, server.c, server.b);
            Object responseValue = values[0];
            if (responseValue instanceof l) {
                boolean isIPv4Address = server.c instanceof Inet4Address;
                a_3.a(isIPv4Address);

                String serverString = server.toString();
                cn.jiguang.e.d<String> server1 = cn.jiguang.e.d.b(isIPv4Address).a(serverString);
                cn.jiguang.e.f.a(a_3.a_3, server1);

                if (b_3 != null) {
                    b_3.a(values[0]);
                }
                result = (l) values[0];
            } else {
                int errorCode = (Integer) responseValue;
                long time = (Long) values[1];
                cn.jiguang.x.f.i(tag, message + errorCode + XorStringCodec._se_v1("").intern() + server.c + separator + server.b);
                a_3.a(1, server.c.getHostAddress(), server.b, cn.jiguang.d.b.b(a_3.a_3), time, errorCode);
            }
        } catch (Throwable ex) {
            cn.jiguang.x.f.i(tag, messageError + ex);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return result;
    }
}
