package com.igexin.push.config;

/** Settings the server can change (defaults until a config arrives). */
public final class PushConfig2 {
    public static int interval = 0;
    public static int largePacketSize = 1024;

    private PushConfig2() {
    }
}
