package com.igexin.net.transport;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

public final class e extends a_2 {
    private static final String P = "";
    public static final int a_5 = -2035;
    private byte[] Q;
    com.igexin.c.a.b.a.a.a.b k;
    protected com.igexin.c.a.b.d l;
    protected h j;

    public e(h reader, com.igexin.c.a.b.d codec) {
        super(a_5, codec);
        l = codec;
        j = reader;
    }

    private void a(com.igexin.c.a.b.a.a.a.b callback) {
        this.k = callback;
    }

    @Override
    public final void a() {
        super.a();
        com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), new Object[0]);
        if (this.k != null) {
            if (g_3 != a_2.a.b) {
                this.k.a();
            } else if (!TextUtils.isEmpty(this.h)) {
                this.k.a(new Exception(this.h));
            }
        }
        if (this.Q != null) {
            this.Q = null;
        }
        this.k = null;
    }

    @Override
    public final void b_() throws Exception {
        super.b_();
        Thread currentThread = Thread.currentThread();
        com.igexin.c.a.c.a_2.a(new StringBuilder(XorStringCodec._se_v1("").intern()).append(currentThread).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
        while (i && !currentThread.isInterrupted() && !f) {
            try {
                // decode the next incoming message and hand it to the task queue
                com.igexin.c.a.d.a.e message = this.l.b(null, this.j);
                if (message != null) {
                    com.igexin.c.a.b.e.a().a(message);
                    com.igexin.c.a.b.e.a().b();
                } else {
                    com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), new Object[0]);
                }
                g_3 = a_2.a.a;
            } catch (Throwable t) {
                i = false;
                if (g_3 != a_2.a.c) {
                    g_3 = a_2.a.b;
                    h = (t.getMessage() != null && t.getMessage().equals(XorStringCodec._se_v1("").intern())) ? XorStringCodec._se_v1("").intern() : t.toString();
                }
                com.igexin.c.a.c.a_2.a(t);
            }
        }
        boolean wasRunning = i;
        currentThread.isInterrupted();
        boolean wasFinished = f;
        f = true;
        com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), new Object[0]);
    }

    @Override
    public final int c() {
        return a_5;
    }

    @Override
    public final void c_() {
        boolean wasRunning = i;
        boolean wasFinished = f;
        i = false;
        g_3 = a_2.a.c;
    }
}
