/*
 * Holds the push core's process-wide state as public static fields that any class reads and writes
 * directly, with no getters and no field declared volatile. The only locking is on the three
 * timeRecords writers, which synchronize on the class; they exclude one another but not other code
 * that touches the map directly. All maps are plain HashMaps except the two task maps, which are
 * ConcurrentHashMaps. Fields not given a value here start at Java defaults: strings null, flags
 * false, numbers 0. applyConfig copies the two SwitchConfig switches into preferences.
 */
package com.igexin.push.core;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.igexin.push.extension.mod.PushTaskBean;

/** The push part's process-wide state, read and written by its classes. */
public final class PushGlobals {
    // the app and its identity
    public static Context appContext;
    public static Context context;
    public static String packageName;
    public static String appId;
    public static String appKey;
    public static String appSecret;
    public static String appKeySuffix;
    /**
     * Starts as an empty array rather than null, so reading its length works before any key is
     * assigned.
     */
    public static byte[] appIdXorKey = new byte[0];
    public static String currentAppId;
    public static String lastAppId;
    public static String registeredAppId;
    public static String launchTarget;
    public static String sdkVersion;
    public static String sdkType;
    public static String sdkToken;
    public static String channel;
    public static String channelId;
    public static String region;
    public static String regionCode;
    public static String location;
    public static String romName;
    public static String mode;
    public static String token;
    public static String deviceId;
    public static String deviceExtra;
    public static String receiverPermission;
    public static String broadcastPermission;
    public static String permission;

    // client id, keys and session
    public static long clientId;
    public static String cid;
    /**
     * MessageDispatcher.dispatchMessage reads this when it builds each feedback packet and uses it
     * as the label. A null here at that moment gives a packet with a null label.
     */
    public static String cidValue;
    public static String cidBackup;
    public static String instanceId;
    /**
     * cipherKey and salt start as empty strings rather than null, so a null check alone does not
     * show whether a value was ever assigned.
     */
    public static String cipherKey = "";
    public static byte[] encryptionKey;
    public static String encryptKey;
    public static String publicKey;
    public static String sessionKey;
    public static String sessionId;
    public static boolean sessionValid;
    public static String deviceKey;
    public static String extraKey;
    public static String pushToken;
    public static String salt = "";
    public static String configSeed;
    public static String configData;
    public static String expectedHash;
    public static String actualHash;
    public static String extraLabels;
    public static String blockedKeywords;
    public static String tagA;
    public static String tagB;
    public static String cacheA;
    public static String cacheB;
    public static String cacheC;
    public static String cacheD;
    public static String cacheE;
    public static String cacheF;
    /**
     * MessageDispatcher.bindAlias sets this, and a second bind simply replaces the first.
     * unbindAlias clears it only when the alias passed equals the one held; any other alias leaves
     * it unchanged.
     */
    public static String pendingAlias;
    public static Object pendingCmd;
    /**
     * It is created here, so it is non-null unless some code reassigns it. Callers share and
     * mutate this one map with no locking.
     */
    public static Map<String, String> projectExtras = new HashMap<String, String>();

    // servers
    public static String host;
    public static String currentServer;
    public static String cachedServerList;
    public static String addressSeparator = "";
    public static String defaultPath = "";
    public static String filePath;
    public static String pushUrl;
    public static Object primaryChannel;
    public static Object secondaryChannel;

    // state
    public static boolean initialized;
    public static boolean registered;
    public static boolean started;
    public static boolean stopped;
    public static boolean serviceReady;
    /**
     * Unlike the Java defaults around them, pushEnabled, sdkEnabled, screenOn and appForeground
     * start true, and codeValue starts at -1 rather than 0.
     */
    public static boolean pushEnabled = true;
    public static boolean sdkEnabled = true;
    public static boolean loggedIn;
    public static boolean networkAvailable;
    public static boolean networkConnected;
    public static boolean lastConnected;
    public static boolean screenOn = true;
    public static boolean appForeground = true;
    public static boolean forceRefresh;
    public static boolean pendingReset;
    public static boolean useFallback;
    public static boolean useMessenger;
    public static int screenState;
    public static int wifiState;
    public static int networkState;
    public static int statusCode;
    public static int codeValue = -1;
    public static int retryCount;
    public static int quickRetryCount;
    public static int reconnectCount;

    // times (ms)
    public static long backoffMillis;
    public static long retryDelay;
    public static long alarmTime;
    public static long bindTime;
    public static long codeTime;
    public static long heartbeatTime;
    public static long lastHeartbeatTime;
    public static long lastConnectTime;
    public static long lastIdcUpdate;
    public static long lastSlotTime;
    public static long lastSyncTime;
    public static long lastUpdateTime;
    public static long offlineCheck;
    public static long offlineDuration;
    public static long offlineTime;
    public static long retryTime;
    public static long stateExpireTime;
    public static long syncTime;
    public static long timestamp;

    // notifications shown, by message and group
    public static final Map<String, Integer> notificationIds = new HashMap<String, Integer>();
    /**
     * The final modifier fixes only the map references; their contents stay mutable, and none of
     * these HashMaps is locked.
     */
    public static final Map<String, HashSet<String>> notificationGroups = new HashMap<String, HashSet<String>>();
    public static final Map<String, Integer> groupNotificationIds = new HashMap<String, Integer>();
    public static final Map<String, HashSet<String>> groupTaskIds = new HashMap<String, HashSet<String>>();
    /**
     * NotifyAction puts the notification id it posts under the task id. A second notification for
     * the same task id overwrites the first entry.
     */
    public static final Map<String, Integer> taskNotificationIds = new HashMap<String, Integer>();
    public static final Map<String, Object> taskRecords = new HashMap<String, Object>();

    // pushed messages by task key (see ActionFeedbackHelper.getTaskKey), and those waiting for a popup
    public static final Map<String, PushTaskBean> taskBeans = new ConcurrentHashMap<String, PushTaskBean>();
    /**
     * ConcurrentHashMap throws NullPointerException on a null key or value, unlike the HashMaps
     * above. A bean whose key is null therefore cannot be stored in either task map.
     */
    public static final Map<String, PushTaskBean> pushTaskMap = new ConcurrentHashMap<String, PushTaskBean>();

    /** Times and leases kept by name (a server list's lease, a check's delay, a last event time). */
    public static final Map<String, Long> timeRecords = new HashMap<String, Long>();

    // the host API dispatcher's state: how the service was last started, host commands' daily
    // counts and times, the daily device report
    public static String startSource;
    public static boolean serviceStarted;
    public static String lastMessage;
    public static int feedbackCount;
    /**
     * This is a plain HashMap, unlike the task maps, so concurrent writers are not guarded.
     */
    public static final Map<String, Long> feedbackKeys = new HashMap<String, Long>();
    public static long lastSendTime;
    public static String sendDay;
    public static int sendCount;
    public static String queryResult;
    public static long reportTime;
    public static int reportCount;
    public static String reportedToken;
    public static boolean heartbeatScheduled;
    public static boolean checkScheduled;
    public static boolean connecting;
    public static boolean reconnectReport;

    /**
     * No instances are created; every member is static.
     */
    private PushGlobals() {
    }

    /**
     * putLong, recordDelay and setLastTime each do the same put into timeRecords, so all three
     * share one name space. For example, recordDelay("x", 500) followed by setLastTime("x", t)
     * leaves only t under "x".
     */
    public static synchronized void putLong(String key, long value) {
        timeRecords.put(key, value);
    }

    public static synchronized void recordDelay(String source, long delayMillis) {
        timeRecords.put(source, delayMillis);
    }

    public static synchronized void setLastTime(String key, long time) {
        timeRecords.put(key, time);
    }

    /**
     * This one is not synchronized, unlike the three timeRecords writers above.
     */
    public static void setClientId(long id) {
        clientId = id;
    }

    /** Keeps the switches now in force (SwitchConfig) for the next start. */
    public static void applyConfig() {
        // Prefers context and falls back to appContext. When both are null, nothing is saved and
        // no error is raised.
        Context ctx = context != null ? context : appContext;
        if (ctx != null) {
            // Both values are read from SwitchConfig when this runs, so it saves whatever the
            // switches hold at that moment. Each switch goes under its own fixed preference key.
            com.igexin.push.util.PreferenceStore.put(ctx, "switch_secondary", com.igexin.push.config.SwitchConfig.secondary);
            com.igexin.push.util.PreferenceStore.put(ctx, "switch_primary", com.igexin.push.config.SwitchConfig.primary);
        }
    }
}
