package cn.jiguang.ac;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

class q extends cn.jiguang.av.b {
    private Context c;
    private byte[] a_4;
    private cn.jiguang.ah.a b;

    q(cn.jiguang.ah.a target, Context context, byte[] payload) {
        this.c = cn.jiguang.aw.d.a(context);
        this.a_4 = payload;
        this.h_3 = XorStringCodec._se_v1("").intern();
        this.b = target;
    }


    @Override
    public void a() {
        try {
            cn.jiguang.ae.h.b().a(c, XorStringCodec._se_v1("").intern(), null);
            cn.jiguang.ag.a.a(b, c, a_4);
        } catch (Throwable e) {
            cn.jiguang.x.f.i(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }


}
