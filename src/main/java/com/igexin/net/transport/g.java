package com.igexin.net.transport;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

public final class g extends a_2 {

    private static final String P = "";
    public static final int a_5 = -2036;
    com.igexin.c.a.b.a.a.a.c j;
    protected com.igexin.c.a.b.d k;
    protected i l;

    public g(i writer, com.igexin.c.a.b.d codec) {
        super(a_5, codec);
        k = codec;
        l = writer;
    }

    private void a(com.igexin.c.a.b.a.a.a.c callback) {
        this.j = callback;
    }

    @Override
    public final void a() {
        super.a();
        com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), new Object[0]);
        if (this.j != null) {
            if (g_3 != a_2.a.b) {
                this.j.a();
            } else if (!TextUtils.isEmpty(this.h)) {
                this.j.a(new Exception(this.h));
            }
        }
        this.j = null;
    }

    @Override
    public final void b_() throws Exception {
        super.b_();
        Thread currentThread = Thread.currentThread();
        String prefix = XorStringCodec._se_v1("").intern();
        com.igexin.c.a.c.a_2.a(new StringBuilder(prefix).append(currentThread).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
        d connection = d.a();
        while (i && !currentThread.isInterrupted() && !f) {
            try {
                connection.g.lock();
                // wait until something is queued for sending
                if (connection.k.isEmpty() && i) {
                    connection.h.await();
                }
                f item = connection.k.poll();
                if (item != null && i && this.l != null && i) {
                    g_3 = a_2.a.a;
                    if (this.j != null && i) {
                        this.j.a(item);
                    }
                    if (item.d_3 != null) {
                        i writer = this.l;
                        byte[] bytes = (byte[]) this.k.a(null, item.d_3);
                        writer.a.write(bytes, 0, bytes.length);
                        writer.a.flush();
                    }
                    if (item.d_3 != null) {
                        com.igexin.c.a.c.a_2.a(new StringBuilder(prefix).append(item.d_3.getClass().getName()).append(XorStringCodec._se_v1("").intern()).toString(), new Object[0]);
                    }
                }
            } catch (Throwable t) {
                com.igexin.c.a.c.a_2.a(t);
                this.i = false;
                if (this.g_3 != a_2.a.c) {
                    this.g_3 = a_2.a.b;
                    this.h = t.toString();
                }
            } finally {
                try {
                    connection.g.unlock();
                } catch (Exception e) {
                    com.igexin.c.a.c.a_2.a(e);
                }
            }
        }
        this.f = true;
        com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), new Object[0]);
    }

    @Override
    public final int c() {
        return a_5;
    }

    @Override
    public final void c_() {
        boolean wasRunning = this.i;
        boolean wasFinished = this.f;
        this.i = false;
        this.g_3 = a_2.a.c;
        d connection = d.a();
        try {
            // wake up the writer loop so it can exit
            if (!this.f) {
                connection.g.lock();
                connection.h.signalAll();
            }
        } catch (Exception e) {
            com.igexin.c.a.c.a_2.a(e);
            com.igexin.c.a.c.a_2.a(XorStringCodec._se_v1("").intern(), e.toString());
        } finally {
            try {
                connection.g.unlock();
            } catch (Exception e) {
                com.igexin.c.a.c.a_2.a(e);
            }
        }
    }
}
