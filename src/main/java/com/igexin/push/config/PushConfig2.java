/*
 * Holds settings as public static fields that any code may read and overwrite. Each field keeps
 * its Java default, or the initial value shown, until something assigns it. Nothing here validates
 * values. The fields are not volatile, so a write on one thread has no visibility guarantee on
 * another.
 */
package com.igexin.push.config;

/** Settings the server can change (defaults until a config arrives). */
public final class PushConfig2 {
    /**
     * Starts at 0. requestTimeout, queryCacheSeconds, silentStartHour and silentDuration also
     * start at 0, the int default.
     */
    public static int interval = 0;
    public static int largePacketSize = 1024;
    /**
     * Starts false until assigned.
     */
    public static boolean debugEnabled;
    public static int maxBodySizeKb = 1024;
    /**
     * This is the only long here with a non-zero start value. expireTime starts at 0L.
     */
    public static long connectionCheckInterval = 180000L;
    public static int requestTimeout;
    /** How long (seconds) the answer to the host's query stays good. */
    public static int queryCacheSeconds;
    /**
     * Null until assigned, unlike configValue, which starts as an empty string, so readers must
     * allow for null.
     */
    public static String blockedModels;
    public static String configValue = "";
    public static String bindServiceDevices;
    public static long expireTime;
    /**
     * HostSettings.setSilentTime assigns this together with silentDuration, as a start hour and a
     * length in hours.
     */
    public static int silentStartHour;
    public static int silentDuration;
    public static String blockedPrefixList;
    public static String filterKeywords;

    // switches and values of the server's config (see ConfigManager)
    public static int countc;
    public static boolean flagD;
    public static boolean flagE;
    public static boolean flagL;
    public static boolean flagQ;
    public static boolean flagT;
    public static boolean flagU;
    public static boolean flagV;
    public static boolean flagX;
    public static boolean flagZ;
    public static boolean flagaa;
    public static boolean flagac;
    public static boolean flagae;
    public static boolean flagg;
    public static boolean flagh;
    public static boolean flagj;
    public static boolean flagk;
    public static boolean flagl;
    public static boolean flagm;
    public static boolean flagn;
    public static boolean flago;
    public static boolean flagp;
    public static boolean flagq;
    /**
     * These longs start at 0L.
     */
    public static long numberO;
    public static long numberS;
    public static long numberW;
    public static long numbera;
    public static long numbery;
    /**
     * These texts start as null.
     */
    public static String textA;
    public static String textB;
    public static String textC;
    public static String textF;
    public static String textG;
    public static String textM;
    public static String textN;
    public static String textP;
    public static String textR;
    public static String textY;
    public static String textab;
    public static String textad;
    public static String textx;
    public static String textz;

    private PushConfig2() {
    }
}
