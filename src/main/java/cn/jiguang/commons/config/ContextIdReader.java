package cn.jiguang.commons.config;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

/** Reads a device id that some phones offer through a method of their Context (its name a hidden string). */
final class ContextIdReader {
    private final Context context;

    ContextIdReader(Context context) {
        this.context = context;
    }

    String readId() {
        try {
            Object id = context.getClass().getMethod(XorStringCodec.xorTransform("").intern()).invoke(context);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
