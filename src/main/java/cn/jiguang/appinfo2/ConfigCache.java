/*
 * Keeps three versioned, encrypted configuration payloads in static memory, backed by private
 * files, and refreshes them from remote hosts. A caller passes a remote version to refresh,
 * refreshSecondary or refreshTertiary. fetchConfig then asks shouldRequest whether the cached copy
 * is older, which also wipes that copy and its file. If so, it submits a task that posts to each
 * host through requestRemote, decrypts the reply, stores it with saveConfig and writes the reply
 * to the type's file. Readers such as getCachedConfig, selectConfig and getSecondaryConfig reload
 * lazily from the file whenever memory is empty. File reads, deletions and the fetch task's save
 * run under the class lock.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.cache3.LocateResult;
import cn.jiguang.cache3.RequestSender;
import cn.jiguang.control3.Logger2;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.report.ReportManager;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.StringDecoder;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * All state is static, so every caller in the process shares one cache per type.
 */
public class ConfigCache {

    /**
     * Parsed type 2 entry, read by selectConfig; saveConfig assigns it only a Config whose first
     * and second pairs are both set.
     */
    private static Config primaryConfig;
    /**
     * Parsed type 3 entry, read by getSecondaryConfig; saveConfig assigns it only a Config whose
     * third pair is set.
     */
    private static Config secondaryConfig;
    /**
     * Paired with cachedConfig; saveConfig sets both together and clearCache clears both together.
     * While null, each getCachedConfig or getCachedVersion call retries loading from the file.
     */
    private static Integer cachedVersion;
    private static String cachedConfig;

    private static final String primaryHost = StringDecoder.decode(new byte[]{});
    private static final String backupHost = StringDecoder.decode(new byte[]{});
    /**
     * requestRemote walks this list in insertion order, so the backup host is contacted only after
     * the primary one fails.
     */
    private static final LinkedList<String> hosts = new LinkedList<>();

    static {
        hosts.add(primaryHost);
        hosts.add(backupHost);
    }


    /**
     * Drives type 1. A remoteVersion of zero or less does nothing, and the refresh also stops when
     * the setting checked in fetchPrimary is off.
     */
    public static void refresh(final Context context, int remoteVersion) {
        fetchConfig(context, remoteVersion, 1);
    }

    // Type 1 holds the raw config string; types 2 and 3 hold parsed Config entries.
    private static void clearCache(int type) {
        if (type == 1) {
            cachedConfig = null;
            cachedVersion = null;
        } else if (type == 2) {
            primaryConfig = null;
        } else if (type == 3) {
            secondaryConfig = null;
        }
    }

    /**
     * Loads the type 1 file only when both the version and the raw string are unset, falling back
     * to a second fixed file when the first is missing or matches a marker string. The payload is
     * decrypted and handed to saveConfig, which keeps it in memory only and does not rewrite any
     * file. If the stored version is 0, saveConfig rejects it and cachedVersion stays null, so the
     * next call reads and decrypts the file again.
     */
    private static void loadCachedConfig() {
        if (cachedVersion == null) {
            if (TextUtils.isEmpty(cachedConfig)) {
                JSONObject fileConfig;
                synchronized (ConfigCache.class) {
                    AppContext.init(null);
                    fileConfig = FileUtils.parseJsonObject(getConfigKey(1));
                    if (fileConfig == null || XorStringCodec._se_v1("").intern().equals(fileConfig.toString())) {
                        fileConfig = FileUtils.parseJsonObject(XorStringCodec._se_v1("").intern());
                    }
                    if (fileConfig == null || XorStringCodec._se_v1("").intern().equals(fileConfig.toString())) {
                        // Returning here also releases the class lock and leaves both type 1
                        // fields untouched.
                        return;
                    }
                }
                String ver = fileConfig.optString(XorStringCodec._se_v1("").intern(), "");
                // A missing or empty encrypted field leaves the cache unloaded.
                if (!TextUtils.isEmpty(ver)) {
                    int pkgVersion = fileConfig.optInt(XorStringCodec._se_v1("").intern(), 0);
                    String content = CryptoUtil.decryptString(ver, PushServiceManager.emptyBytes);
                    saveConfig(1, pkgVersion, content);
                }
            }
        }
    }

    /**
     * A remote version of zero or less never triggers a request, and type 1 is handed to
     * fetchPrimary. For types 2 and 3 the version from getVersion is compared, which may first
     * load the file. Example: cached 3, remote 5 clears memory, deletes the file and returns true,
     * while cached 5, remote 5 only logs and returns false. The old data is gone before the fetch
     * runs, so a failed fetch leaves that type empty until a later refresh succeeds.
     */
    private static boolean shouldRequest(Context context, int remoteVersion, int type) {
        String prefix = XorStringCodec._se_v1("").intern();
        boolean shouldRequest = false;
        if (remoteVersion <= 0) {
            return shouldRequest;
        }
        if (type == 1) {
            return fetchPrimary(context, remoteVersion);
        }
        // This local holds the type's own version and hides the static cachedVersion field for the
        // rest of the method.
        int cachedVersion = getVersion(type);
        if (cachedVersion >= remoteVersion) {
            StringBuilder sb = new StringBuilder();
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(type);
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(cachedVersion);
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(remoteVersion);
            String content = sb.toString();
            Logger2.debug(XorStringCodec._se_v1("").intern(), content);
            return shouldRequest;
        } else {
            synchronized (ConfigCache.class) {
                clearCache(type);
                FileUtils.deletePrivate(getConfigKey(type));
                Logger2.debug(XorStringCodec._se_v1("").intern(), prefix + type);
                shouldRequest = true;
            }
            return shouldRequest;
        }
    }

    // Result codes are only reported for the type 1 config.
    private static void notifyCacheUpdate(int type, int networkResultCode) {
        if (type == 1) {
            ReportManager.getInstance().reportCode(networkResultCode);
        }
    }

    /**
     * Triggers the lazy load and returns an empty string rather than null when nothing is cached.
     */
    public static String getCachedConfig() {
        loadCachedConfig();
        String content = "";
        return !TextUtils.isEmpty(cachedConfig) ? cachedConfig : content;
    }

    /**
     * Returns 0 when nothing is loaded. Since saveConfig rejects versions of 0 or less, any
     * positive remote version beats an empty cache.
     */
    public static int getCachedVersion() {
        loadCachedConfig();
        return cachedVersion != null ? cachedVersion : 0;
    }

    /**
     * The version check and cache wipe run on the caller's thread, and only the network work goes
     * to TaskExecutor. Result codes: 15 for an empty response, 19 for a missing encrypted field,
     * 18 for stored and written, 17 for a rejected payload or a failed write, and 16 for any
     * exception. notifyCacheUpdate forwards them only for type 1.
     */
    private static void fetchConfig(final Context context, int remoteVersion, final int type) {
        if (!shouldRequest(context, remoteVersion, type)) {
            return;
        } else {
            Task refreshTask = new Task(XorStringCodec._se_v1("").intern()) {
                @Override
                public void execute() {
                    String prefix = XorStringCodec._se_v1("").intern();
                    try {
                        String resp = requestRemote(context, type);
                        if (TextUtils.isEmpty(resp)) {
                            notifyCacheUpdate(type, 15);
                            return;
                        }
                        synchronized (ConfigCache.class) {
                            // A malformed response throws here and is reported as 16 by the catch
                            // below.
                            JSONObject respObj = new JSONObject(resp);
                            int version = respObj.optInt(XorStringCodec._se_v1("").intern(), 0);
                            String encrypted = respObj.optString(XorStringCodec._se_v1("").intern(), "");
                            if (TextUtils.isEmpty(encrypted)) {
                                notifyCacheUpdate(type, 19);
                                return;
                            }
                            String content = CryptoUtil.decryptString(encrypted, PushServiceManager.emptyBytes);
                            // Fails on empty decrypted content or a version of 0 or less, in which
                            // case nothing is written to the file.
                            boolean loadOk = saveConfig(type, version, content);
                            if (loadOk) {
                                // The whole response object is written, not the decrypted text, so
                                // loadConfig later reads the same version and encrypted fields and
                                // decrypts again.
                                boolean persisted = FileUtils.writeToPrivate(getConfigKey(type), respObj);
                                notifyCacheUpdate(type, persisted ? 18 : 17);
                                StringBuilder sb = new StringBuilder();
                                sb.append(prefix);
                                sb.append(persisted ? XorStringCodec._se_v1("").intern()
                                        : XorStringCodec._se_v1("").intern());
                                sb.append(XorStringCodec._se_v1("").intern());
                                sb.append(type);
                                String desc = sb.toString();
                                Logger2.debug(XorStringCodec._se_v1("").intern(), desc);
                            } else {
                                notifyCacheUpdate(type, 17);
                            }
                        }
                        return;
                    } catch (Throwable t) {
                        notifyCacheUpdate(type, 16);
                        StringBuilder sb = new StringBuilder();
                        sb.append(XorStringCodec._se_v1("").intern());
                        sb.append(type);
                        sb.append(XorStringCodec._se_v1("").intern());
                        sb.append(t.getMessage());
                        String errorMsg = sb.toString();
                        Logger2.warn(XorStringCodec._se_v1("").intern(), errorMsg);
                    }
                }
            };
            TaskExecutor.submit(XorStringCodec._se_v1("").intern(), refreshTask);
        }
    }

    /**
     * Returns null when there is no app key, when every host fails or when a call throws. The
     * channel argument is the config type and is sent in the request body. A nonzero request code
     * or an empty message moves on to the next host. A reply whose status field is 200 is returned
     * whole, and any other status returns null without trying the remaining hosts.
     */
    private static String requestRemote(Context context, int channel) {
        String TAG = XorStringCodec._se_v1("").intern();
        String result = null;
        try {
            String appInfo = AppInfo.getAppKey(context);
            if (TextUtils.isEmpty(appInfo)) {
                Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
                return result;
            } else {
                Iterator<String> iterator = hosts.iterator();
                while (iterator.hasNext()) {
                    String base = iterator.next();
                    // Empty host entries are skipped with a warning instead of being posted to.
                    if (TextUtils.isEmpty(base)) {
                        Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
                    } else {
                        JSONObject body = new JSONObject();
                        body.put(XorStringCodec._se_v1("").intern(), appInfo);
                        body.put(XorStringCodec._se_v1("").intern(), PushServiceManager.sdkCode);
                        body.put(XorStringCodec._se_v1("").intern(), 0);
                        body.put(XorStringCodec._se_v1("").intern(), channel);
                        LocateResult loc = RequestSender.postEncrypted(base, body.toString(), context, true, 3, 2);
                        StringBuilder sb = new StringBuilder();
                        sb.append(XorStringCodec._se_v1("").intern());
                        sb.append(loc.getCode());
                        sb.append(XorStringCodec._se_v1("").intern());
                        sb.append(base);
                        sb.append(XorStringCodec._se_v1("").intern());
                        sb.append(loc.getMessage());
                        String logLine = sb.toString();
                        Logger2.debug(TAG, logLine);
                        // On a failed request the next host is tried.
                        if (loc.getCode() == 0) {
                            String response = loc.getMessage();
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject respJson = new JSONObject(response);
                                // optInt yields 0 when the field is absent, so a reply without a
                                // status is treated like any non-200 reply.
                                int statusCode = respJson.optInt(XorStringCodec._se_v1("").intern());
                                if (statusCode != 200) {
                                    return result;
                                } else {
                                    result = response;
                                    return result;
                                }
                            }
                        }
                    }
                }
                return result;
            }
        } catch (Throwable t) {
            StringBuilder sb = new StringBuilder();
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(t.getMessage());
            String errorMsg = sb.toString();
            Logger2.warn(TAG, errorMsg);
            return result;
        }
    }

    /**
     * Type 1 counterpart of the version check in shouldRequest, gated by a stored boolean setting
     * that returns false when off. getCachedVersion may load the file first. Example: nothing
     * cached (0) and remote 1 returns true.
     */
    private static boolean fetchPrimary(Context context, int remoteVersion) {
        if (!PrefsStore.get(context, Setting.boolOption16()).booleanValue()) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        int cachedVersion = getCachedVersion();
        if (cachedVersion >= remoteVersion) {
            StringBuilder sb = new StringBuilder();
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(cachedVersion);
            sb.append(XorStringCodec._se_v1("").intern());
            sb.append(remoteVersion);
            String msg = sb.toString();
            Logger2.debug(XorStringCodec._se_v1("").intern(), msg);
            return false;
        }
        // Set before the lock is taken and before anything is cleared, and it stays false even if
        // the later fetch fails.
        SessionManager.setEnabledFlag(false);
        synchronized (ConfigCache.class) {
            clearCache(1);
            FileUtils.deletePrivate(getConfigKey(1));
            // A second fixed file is deleted along with the type 1 file, so neither remains after
            // a newer version is announced.
            FileUtils.deletePrivate(XorStringCodec._se_v1("").intern());
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return true;
        }
    }

    /**
     * Returns 0 when no entry exists after loading. Types other than 2 and 3 always get 0 here,
     * and shouldRequest routes type 1 away before this is called.
     */
    private static int getVersion(int type) {
        loadConfig(type);
        if (type == 2 && primaryConfig != null) {
            return primaryConfig.version;
        }
        if (type == 3 && secondaryConfig != null) {
            return secondaryConfig.version;
        }
        return 0;
    }

    /**
     * Rejects empty content and versions of 0 or less. Type 1 is stored raw without parsing. Types
     * 2 and 3 parse all six fields, but type 2 is kept only when both the first and second pairs
     * are set, and type 3 only when the third pair is set. Example: a type 3 payload with just
     * thirdId and thirdToken is accepted, while a type 2 payload with only the first pair returns
     * false. Other types and parse errors also return false.
     */
    private static boolean saveConfig(int type, int confVer, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        if (confVer <= 0) {
            return false;
        }
        if (type == 1) {
            cachedConfig = jsonStr;
            cachedVersion = confVer;
            return true;
        }
        try {
            JSONObject raw = new JSONObject(jsonStr);
            String firstId = raw.optString(XorStringCodec._se_v1("").intern(), "");
            String firstToken = raw.optString(XorStringCodec._se_v1("").intern(), "");
            String secondId = raw.optString(XorStringCodec._se_v1("").intern(), "");
            String secondToken = raw.optString(XorStringCodec._se_v1("").intern(), "");
            String thirdId = raw.optString(XorStringCodec._se_v1("").intern(), "");
            String thirdToken = raw.optString(XorStringCodec._se_v1("").intern(), "");
            // Arguments follow the constructor's order, which differs from the field declaration
            // order below.
            Config cfg = new Config(confVer, firstId, firstToken, secondId, secondToken, thirdId, thirdToken);
            if (type == 2 && cfg.isComplete()) {
                primaryConfig = cfg;
                return true;
            }
            if (type == 3 && cfg.isThirdReady()) {
                secondaryConfig = cfg;
                return true;
            }
        } catch (Throwable thr) {
            String errorMsg = XorStringCodec._se_v1("").intern() + type + XorStringCodec._se_v1("").intern()
                    + thr.getMessage();
            String TAG = XorStringCodec._se_v1("").intern();
            Logger2.warn(TAG, errorMsg);
        }
        return false;
    }

    /**
     * Drives type 2, which fills primaryConfig and is read back through selectConfig.
     */
    public static void refreshSecondary(final Context context, int remoteVersion) {
        fetchConfig(context, remoteVersion, 2);
    }

    /**
     * Drives type 3, which fills secondaryConfig and is read back through getSecondaryConfig.
     */
    public static void refreshTertiary(final Context context, int remoteVersion) {
        fetchConfig(context, remoteVersion, 3);
    }

    /**
     * Returns null when no type 2 entry can be loaded. Because primaryConfig only ever holds a
     * Config with both pairs set, the readiness check passes whenever an entry exists.
     */
    public static Config selectConfig(boolean firstPreferred) {
        loadConfig(2);
        if (primaryConfig == null) {
            return null;
        }
        boolean ready;
        if (firstPreferred) {
            ready = primaryConfig.isFirstReady();
        } else {
            ready = primaryConfig.isSecondReady();
        }
        if (ready) {
            return primaryConfig;
        }
        return null;
    }

    /**
     * Returns null when no type 3 entry exists or its third pair is incomplete.
     */
    public static Config getSecondaryConfig() {
        loadConfig(3);
        return secondaryConfig != null && secondaryConfig.isThirdReady() ? secondaryConfig : null;
    }

    /**
     * Maps a type to its private file name, and the same name is used for reads, writes and
     * deletes. Any type other than 1, 2 or 3 gets a fourth, shared name.
     */
    private static String getConfigKey(int type) {
        if (type == 1) {
            return XorStringCodec._se_v1("").intern();
        }
        if (type == 2) {
            return XorStringCodec._se_v1("").intern();
        }
        if (type == 3) {
            return XorStringCodec._se_v1("").intern();
        }
        return XorStringCodec._se_v1("").intern();
    }

    /**
     * Returns at once when the entry is already in memory. The file is read under the lock, but
     * decryption and saveConfig run outside it. A missing file, a marker string, an empty
     * encrypted field or a rejected payload all leave memory null, so each later call reads and
     * decrypts the file again.
     */
    private static void loadConfig(int type) {
        if (type == 2 && primaryConfig != null) {
            return;
        }
        if (type == 3 && secondaryConfig != null) {
            return;
        }
        JSONObject fileConfig;
        synchronized (ConfigCache.class) {
            fileConfig = FileUtils.parseJsonObject(getConfigKey(type));
            if (fileConfig == null) {
                return;
            }
            if (XorStringCodec._se_v1("").intern().equals(fileConfig.toString())) {
                return;
            }
        }
        String encrypted = fileConfig.optString(XorStringCodec._se_v1("").intern(), "");
        if (TextUtils.isEmpty(encrypted)) {
            return;
        }
        int confVer = fileConfig.optInt(XorStringCodec._se_v1("").intern(), 0);
        String content = CryptoUtil.decryptString(encrypted, PushServiceManager.emptyBytes);
        saveConfig(type, confVer, content);
    }

    /**
     * Immutable holder of a version and three id/token pairs. Each readiness check needs both
     * strings of its pair to be non-empty.
     */
    public static class Config {

        public final String firstId;
        public final String firstToken;
        public final String secondToken;
        public final String secondId;
        public final String thirdToken;
        public final String thirdId;
        public final int version;

        /**
         * Package-private, so instances are created within this package, as saveConfig does here.
         */
        Config(int version, String firstId, String firstToken, String secondId, String secondToken, String thirdId, String thirdToken) {
            this.version = version;
            this.firstId = firstId;
            this.firstToken = firstToken;
            this.secondId = secondId;
            this.secondToken = secondToken;
            this.thirdId = thirdId;
            this.thirdToken = thirdToken;
        }

        public boolean isFirstReady() {
            return !TextUtils.isEmpty(firstId) && !TextUtils.isEmpty(firstToken);
        }

        public boolean isSecondReady() {
            return !TextUtils.isEmpty(secondId) && !TextUtils.isEmpty(secondToken);
        }

        /**
         * Used by saveConfig as the acceptance rule for type 2 payloads.
         */
        boolean isComplete() {
            return isFirstReady() && isSecondReady();
        }

        public boolean isThirdReady() {
            return !TextUtils.isEmpty(thirdId) && !TextUtils.isEmpty(thirdToken);
        }
    }
}
