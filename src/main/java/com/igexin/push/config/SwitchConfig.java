package com.igexin.push.config;

/**
 * The two on/off switches the server sends (config action) or the host sets: read by the
 * device report; kept by PushGlobals.applyConfig().
 */
public final class SwitchConfig {
    public static volatile boolean secondary = true;
    public static volatile boolean primary = true;

    private SwitchConfig() {
    }

    public static void update(boolean secondarySwitch, boolean primarySwitch) {
        secondary = secondarySwitch;
        primary = primarySwitch;
    }
}
