package com.vivo.push.d;

import apkmanager.stringen.v1.XorStringCodec;

final class g extends z {
    g(com.vivo.push.o command) {
        super(command);
    }

    @Override
    protected final void a(com.vivo.push.o command) {
        String message = new StringBuilder(XorStringCodec._se_v1("")
                .intern()).append(a_3.getPackageName()).toString();
        com.vivo.push.util.p.d(XorStringCodec._se_v1("")
                .intern(), message);
        com.vivo.push.util.y.b(a_3).a();
    }
}
