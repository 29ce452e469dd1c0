package com.igexin.push.core;

import android.content.Context;

/** The push part's process-wide state, read and written by its classes. */
public final class PushGlobals {
    public static Context appContext;
    public static Context context;
    public static String cipherKey = "";
    public static byte[] encryptionKey;
    public static String receiverPermission;
    public static String appId;

    private PushGlobals() {
    }
}
