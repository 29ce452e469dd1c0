package com.igexin.push.dns;

/** Fixed values of the server-list (XFR) handling. */
public final class XfrConfig {
    /** How long a fetched server list stays good (ms). */
    public static final long CACHE_DURATION = 24L * 60 * 60 * 1000;
    /** How long a checked host stays good (ms). */
    public static final long VALIDITY_MS = 2L * 60 * 60 * 1000;
    /** Period of the list's heartbeat check (ms). */
    public static long heartbeatMs = 15L * 60 * 1000;

    private XfrConfig() {
    }

    /** Which list manager: PRIMARY (MAIN) serves Wi-Fi, SECONDARY (BACKUP) other networks. */
    public static final class Mode {
        public static final int PRIMARY = 1;
        public static final int SECONDARY = 2;
        public static final int MAIN = PRIMARY;
        public static final int BACKUP = SECONDARY;

        private Mode() {
        }
    }

    /** How a host check ended. */
    public enum Result {
        SUCCESS, FAILURE
    }
}
