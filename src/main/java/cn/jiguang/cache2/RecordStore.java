/*
 * Keeps an encrypted record (a counter, an id, a token and an optional extra value) in private
 * SharedPreferences, but only in the process where ServiceRouter.isMainProcess returns true; other
 * processes read an in-memory Bundle copy instead. Every write goes through commitEditor. Under
 * the shared lock it bumps a write counter, commits, checks the on-disk state file and takes a
 * snapshot. The snapshot is then sent to other processes through ConfigStore. Reads in the writing
 * process first seed the preferences from the RecordStore2 backup if they are empty. Other
 * processes fill cachedBundle from the preferences or the backup, and setCachedBundle replaces it
 * later. Encryption and commit failures are reported through EventReporter together with file and
 * disk state.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.appinfo2.ConfigStore;
import cn.jiguang.appinfo2.ServiceRouter;
import cn.jiguang.control3.Logger2;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.report2.EventReporter;
import cn.jiguang.report2.ExceptionReporter;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.DeviceIdManager;

import java.io.File;
import java.io.FileInputStream;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class RecordStore {
    /**
     * Random per-process value attached to every snapshot built by toBundle; the OR with 1 sets
     * the low bit, so it is never zero.
     */
    private static final long nonce = new SecureRandom().nextLong() | 1L;
    /**
     * Guards the increment-commit-snapshot sequence in commitEditor and initPrefs, and the three
     * cached-bundle fields, so a snapshot always matches the commit it follows.
     */
    private static final Object lock = new Object();
    private static volatile Bundle cachedBundle;
    /**
     * Read and written only under lock, together with cachedSeq; setCachedBundle uses the pair to
     * refuse stale snapshots.
     */
    private static long cachedGroupId;
    private static long cachedSeq;
    /**
     * Elapsed-realtime stamp shared by setCachedBundle and refreshBundle; zero means refreshBundle
     * has never run.
     */
    private static volatile long lastUpdateTime;
    /**
     * Minimum gap between two ConfigStore init calls from refreshBundle.
     */
    private static volatile long minIntervalMs = 5000L;
    /**
     * Maps ciphertext to plaintext; a failed decryption is stored as an empty string, so it is not
     * attempted again.
     */
    private static final ConcurrentHashMap<String, String> decodedCache = new ConcurrentHashMap<>();
    /**
     * Once set by commitWithRetry it is never cleared here, so state-file verification is skipped
     * for the rest of the process's life.
     */
    private static volatile boolean disabled;

    public static boolean saveRecord(Context context, long counter, String id, String token, String extra) {
        Context appContext = getAppContext(context);
        String source = XorStringCodec.xorTransform("").intern();
        // Outside the writing process this logs, reports an exception with a stack trace, and
        // refuses the write.
        if (!checkAvailable(appContext, source)) {
            return false;
        }
        String tag = XorStringCodec.xorTransform("").intern();
        // Inputs are checked before any encryption; for example a counter of 0 or an empty token
        // returns false and writes nothing.
        if (counter <= 0 || TextUtils.isEmpty(id) || TextUtils.isEmpty(token)) {
            Logger2.warn(tag, XorStringCodec.xorTransform("").intern());
            return false;
        }
        // encryptValue returns "" both for empty input and when CryptoUtil yields null, so the
        // single emptiness check below catches any failed encryption.
        String encryptedCounter = encryptValue(String.valueOf(counter));
        String encryptedId = encryptValue(id);
        String encryptedToken = encryptValue(token);
        // If any of the three required values fails to encrypt, nothing is written; the failure is
        // logged and reported with the current file state.
        if (TextUtils.isEmpty(encryptedCounter) || TextUtils.isEmpty(encryptedId) || TextUtils.isEmpty(encryptedToken)) {
            Logger2.fileError(tag, XorStringCodec.xorTransform("").intern());
            JSONObject extra2 = buildStateJson(appContext);
            reportEvent(appContext, XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), null, -1L, extra2);
            return false;
        }
        // State 3 is the only state that isValidState requires to carry a positive counter, an id
        // and a token; the wall-clock time is stored alongside.
        SharedPreferences.Editor editor = getPrefs(appContext).edit()
                .putInt(XorStringCodec.xorTransform("").intern(), 3)
                .putString(XorStringCodec.xorTransform("").intern(), encryptedCounter)
                .putString(XorStringCodec.xorTransform("").intern(), encryptedId)
                .putString(XorStringCodec.xorTransform("").intern(), encryptedToken)
                .putLong(XorStringCodec.xorTransform("").intern(), System.currentTimeMillis());
        // A failed extra is reported but does not abort the save: the record is written without
        // the extra, and any extra stored earlier stays in place.
        if (!TextUtils.isEmpty(extra)) {
            String encryptedExtra = encryptValue(extra);
            if (TextUtils.isEmpty(encryptedExtra)) {
                Logger2.fileError(tag, XorStringCodec.xorTransform("").intern());
                JSONObject extra2 = buildStateJson(appContext);
                reportEvent(appContext, XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), null, -1L, extra2);
            } else {
                editor.putString(XorStringCodec.xorTransform("").intern(), encryptedExtra);
            }
        }
        // commitEditor adds the counter increment, the verified commit and the snapshot broadcast.
        return commitEditor(appContext, editor, source);
    }

    /**
     * Marks the record with state 4 and removes four stored entries; clearUid removes one more. It
     * goes through the same verified commit path as saveRecord.
     */
    public static boolean clearRecord(Context context, boolean clearUid) {
        Context appContext = getAppContext(context);
        String source = XorStringCodec.xorTransform("").intern();
        if (!checkAvailable(appContext, source)) {
            return false;
        }
        SharedPreferences.Editor editor = getPrefs(appContext).edit()
                .putInt(XorStringCodec.xorTransform("").intern(), 4)
                .remove(XorStringCodec.xorTransform("").intern())
                .remove(XorStringCodec.xorTransform("").intern())
                .remove(XorStringCodec.xorTransform("").intern())
                .remove(XorStringCodec.xorTransform("").intern());
        if (clearUid) {
            editor.remove(XorStringCodec.xorTransform("").intern());
        }
        return commitEditor(appContext, editor, source);
    }

    /**
     * Decrypts and parses the stored counter, giving 0 when it is missing, undecryptable or not a
     * number.
     */
    public static long getCounter(Context context) {
        return parseLongOr(getStoredValue(context, XorStringCodec.xorTransform("").intern()), 0L);
    }

    public static String getIdentifier(Context context) {
        String id = getStoredValue(context, XorStringCodec.xorTransform("").intern());
        // When no id is stored, the value from DeviceIdManager is returned instead.
        return !TextUtils.isEmpty(id) ? id : DeviceIdManager.readDeviceIdFromStore(context);
    }

    /**
     * Reads a plain long with no decryption, from the preferences in the writing process or from
     * the cached bundle elsewhere; it gives 0 without a context.
     */
    public static long getStoredCounter(Context context) {
        Context appContext = getAppContext(context);
        if (appContext == null) {
            return 0L;
        }
        if (isSupported(appContext)) {
            SharedPreferences prefs = ensurePrefs(appContext);
            return prefs.getLong(XorStringCodec.xorTransform("").intern(), 0L);
        }
        Bundle cached = loadCachedBundle(appContext);
        return cached.getLong(XorStringCodec.xorTransform("").intern(), 0L);
    }

    public static String getStoredId(Context context) {
        return getStoredValue(context, XorStringCodec.xorTransform("").intern());
    }

    public static String getStoredToken(Context context) {
        return getStoredValue(context, XorStringCodec.xorTransform("").intern());
    }

    public static boolean hasValidRecord(Context context) {
        // Needs a positive counter and a non-empty id; the token is not checked here.
        return getCounter(context) > 0L && !TextUtils.isEmpty(getStoredId(context));
    }

    /**
     * Pushes the current preferences snapshot to other processes, and does nothing outside the
     * writing process.
     */
    public static void syncBundle(Context context) {
        Context appContext = getAppContext(context);
        if (appContext == null || !isSupported(appContext)) {
            return;
        }
        Bundle bundle;
        // Without the marker key there is nothing to send yet. ensurePrefs tries to seed from the
        // backup instead, and initPrefs sends its own snapshot if seeding succeeds.
        if (!getPrefs(appContext).contains(XorStringCodec.xorTransform("").intern())) {
            ensurePrefs(appContext);
            return;
        }
        // The snapshot is taken under the lock so it cannot interleave with a commit; the send
        // happens outside it.
        synchronized (lock) {
            bundle = toBundle(getPrefs(appContext));
        }
        sendBundle(appContext, bundle);
    }

    /**
     * Accepts a snapshot from another process into cachedBundle. It decrypts the fields only to
     * validate the state, and refuses stale or malformed input; any exception yields false.
     */
    public static boolean setCachedBundle(Context context, Bundle bundle) {
        String appliedMsg = XorStringCodec.xorTransform("").intern();
        String staleMsg = XorStringCodec.xorTransform("").intern();
        String stateMsg = XorStringCodec.xorTransform("").intern();
        try {
            Context appContext = getAppContext(context);
            if (appContext == null || bundle == null || !bundle.containsKey(XorStringCodec.xorTransform("").intern())) {
                return false;
            }
            // The writing process keeps the preferences as its source of truth, so incoming
            // snapshots are refused there.
            if (isSupported(appContext)) {
                return false;
            }
            int state = bundle.getInt(XorStringCodec.xorTransform("").intern());
            long counter = parseLongOr(decryptValue(bundle.getString(XorStringCodec.xorTransform("").intern())), 0L);
            String id = decryptValue(bundle.getString(XorStringCodec.xorTransform("").intern()));
            String token = decryptValue(bundle.getString(XorStringCodec.xorTransform("").intern()));
            if (!isValidState(state, counter, id, token)) {
                Logger2.warn(XorStringCodec.xorTransform("").intern(), stateMsg + state);
                return false;
            }
            // A missing sequence or group id counts as 0.
            long seq = bundle.getLong(XorStringCodec.xorTransform("").intern(), 0L);
            long gid = bundle.getLong(XorStringCodec.xorTransform("").intern(), 0L);
            synchronized (lock) {
                // Ignore bundles older than the one already cached for the same group
                if (cachedBundle != null && gid == cachedGroupId && seq < cachedSeq) {
                    Logger2.warn(XorStringCodec.xorTransform("").intern(), staleMsg + seq + XorStringCodec.xorTransform("").intern() + cachedSeq);
                    return false;
                }
                // An equal sequence still replaces the cache. With group 7 cached at sequence 10,
                // group 7 at sequence 9 is refused, group 7 at sequence 10 is taken, and group 8
                // at sequence 1 is taken. Storing a copy keeps later changes to the caller's
                // Bundle out of the cache.
                cachedBundle = new Bundle(bundle);
                cachedGroupId = gid;
                cachedSeq = seq;
                // This also holds off the next refreshBundle call for minIntervalMs.
                lastUpdateTime = SystemClock.elapsedRealtime();
            }
            Logger2.debug(XorStringCodec.xorTransform("").intern(), appliedMsg + state + XorStringCodec.xorTransform("").intern() + seq);
            return true;
        } catch (Throwable t) {
            Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + t.getMessage());
            return false;
        }
    }

    /**
     * State 3 must carry a complete record. States 2, 4 and 5 pass whatever their fields hold, and
     * every other state fails, including 1, which toBundle uses when no state is stored.
     */
    static boolean isValidState(int state, long counter, String id, String token) {
        if (state == 3) {
            return counter > 0L && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token);
        }
        return state == 2 || state == 4 || state == 5;
    }

    /**
     * The marker check here runs without the lock; initPrefs repeats it under the lock, so only
     * one thread seeds.
     */
    private static SharedPreferences ensurePrefs(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains(XorStringCodec.xorTransform("").intern())) {
            initPrefs(context, prefs);
        }
        return prefs;
    }

    /**
     * Restores the preferences from the RecordStore2 backup. The backup's values are copied as
     * stored, with a counter increment and a verified commit. If there is no backup, the
     * preferences stay empty and the next read tries again.
     */
    private static void initPrefs(Context context, SharedPreferences prefs) {
        Bundle bundle;
        synchronized (lock) {
            // Another thread may have finished seeding between ensurePrefs's check and taking the
            // lock.
            if (prefs.contains(XorStringCodec.xorTransform("").intern())) {
                return;
            }
            Bundle backup = RecordStore2.load(context);
            if (backup == null) {
                return;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor = incrementCounter(context, editor);
            editor.putInt(XorStringCodec.xorTransform("").intern(), backup.getInt(XorStringCodec.xorTransform("").intern()))
                    .putString(XorStringCodec.xorTransform("").intern(), backup.getString(XorStringCodec.xorTransform("").intern(), ""))
                    .putString(XorStringCodec.xorTransform("").intern(), backup.getString(XorStringCodec.xorTransform("").intern(), ""))
                    .putString(XorStringCodec.xorTransform("").intern(), backup.getString(XorStringCodec.xorTransform("").intern(), ""))
                    .putLong(XorStringCodec.xorTransform("").intern(), backup.getLong(XorStringCodec.xorTransform("").intern(), 0L))
                    .putString(XorStringCodec.xorTransform("").intern(), backup.getString(XorStringCodec.xorTransform("").intern(), ""));
            commitWithRetry(context, editor, XorStringCodec.xorTransform("").intern());
            bundle = toBundle(prefs);
        }
        sendBundle(context, bundle);
    }

    /**
     * Reads the committed counter from the preferences rather than the editor's pending value, so
     * it must run under lock; two unlocked writers could both write the same value. For example, a
     * stored 41 becomes 42.
     */
    private static SharedPreferences.Editor incrementCounter(Context context, SharedPreferences.Editor editor) {
        SharedPreferences prefs = getPrefs(context);
        String key = XorStringCodec.xorTransform("").intern();
        long counter = prefs.getLong(key, 0L);
        editor.putLong(key, counter + 1L);
        return editor;
    }

    /**
     * The increment, commit and snapshot sit in one locked section so the broadcast snapshot
     * reflects exactly this commit; sending happens after the lock is released.
     */
    private static boolean commitEditor(Context context, SharedPreferences.Editor editor, String source) {
        boolean result;
        Bundle bundle;
        synchronized (lock) {
            editor = incrementCounter(context, editor);
            result = commitWithRetry(context, editor, source);
            bundle = toBundle(getPrefs(context));
        }
        sendBundle(context, bundle);
        return result;
    }

    // Commits the editor; if the state file does not show the new counter, retries up to twice and reports the outcome.
    private static boolean commitWithRetry(Context context, SharedPreferences.Editor editor, String source) {
        String retryPrefix = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        // File state is captured before the commit, so any report describes the files as they were
        // beforehand.
        JSONObject extra = buildStateJson(context);
        // Holds the start time here; it is turned into elapsed milliseconds only when an event is
        // reported.
        long cost = SystemClock.elapsedRealtime();
        boolean result;
        String errMsg;
        try {
            result = editor.commit();
            errMsg = null;
        } catch (Throwable t) {
            Logger2.warn(tag, source + XorStringCodec.xorTransform("").intern() + t.getMessage());
            errMsg = t.toString();
            result = false;
        }
        Logger2.debug(tag, source + XorStringCodec.xorTransform("").intern() + result);
        String eventType = XorStringCodec.xorTransform("").intern();
        int retry = 0;
        String disabledMsg = null;
        // Repeats only while the last commit reported success, verification is still enabled, and
        // the state file lacks the current counter. A commit that returns false or throws skips
        // verification entirely.
        while (result && !disabled && !verifyStateFile(context)) {
            String failedType = XorStringCodec.xorTransform("").intern();
            // Each retry commits a fresh counter increment, so the file must then show the newer
            // value. For example, a first commit of 42 that fails the check retries with 43, and
            // if that is also missing, with 44.
            if (retry < 2) {
                retry++;
                Logger2.warn(tag, source + XorStringCodec.xorTransform("").intern() + retry);
                try {
                    SharedPreferences.Editor editor2 = incrementCounter(context, getPrefs(context).edit());
                    result = editor2.commit();
                    errMsg = retryPrefix + retry + XorStringCodec.xorTransform("").intern();
                } catch (Throwable t) {
                    errMsg = retryPrefix + retry + XorStringCodec.xorTransform("").intern() + t;
                    result = false;
                }
                if (!result) {
                    eventType = failedType;
                }
                continue;
            }
            // -1 means buildStateJson found no state file before the commit. If the file is still
            // absent after two retries, verification is disabled and the loop ends with the result
            // still true.
            long fileLen = extra.optLong(XorStringCodec.xorTransform("").intern(), -1L);
            if (fileLen < 0L && !getStateFile(context, XorStringCodec.xorTransform("").intern()).exists()) {
                disabled = true;
                Logger2.warn(tag, source + XorStringCodec.xorTransform("").intern());
                disabledMsg = XorStringCodec.xorTransform("").intern();
                break;
            }
            // Otherwise the write counts as failed; setting result to false ends the loop.
            errMsg = XorStringCodec.xorTransform("").intern() + retry + XorStringCodec.xorTransform("").intern();
            eventType = failedType;
            result = false;
        }
        // On success the backup is cleared. A success on the first try with no disabling returns
        // without any report. A success after retries, or one that disabled verification, is
        // reported under the success event type.
        if (result) {
            RecordStore2.clear(context);
            if (disabledMsg == null && retry > 0) {
                errMsg = XorStringCodec.xorTransform("").intern() + retry;
            } else {
                errMsg = disabledMsg;
            }
            if (errMsg == null) {
                return result;
            }
            cost = SystemClock.elapsedRealtime() - cost;
            eventType = XorStringCodec.xorTransform("").intern();
        } else {
            // Every failed commit is reported with its elapsed time.
            cost = SystemClock.elapsedRealtime() - cost;
        }
        reportEvent(context, eventType, source, errMsg, cost, extra);
        return result;
    }

    // Checks that the state file on disk contains the current counter value.
    private static boolean verifyStateFile(Context context) {
        String tag = XorStringCodec.xorTransform("").intern();
        FileInputStream fis = null;
        try {
            File file = getStateFile(context, XorStringCodec.xorTransform("").intern());
            if (!file.exists()) {
                Logger2.warn(tag, "");
                return false;
            }
            fis = new FileInputStream(file);
            // The cast cannot overflow because the length is capped at 65536 first.
            int len = (int) Math.min(file.length(), 65536L);
            byte[] buffer = new byte[len];
            int readBytes = 0;
            int n;
            // Stops at end of file or when the buffer is full; a short read just moves the offset
            // forward.
            while (readBytes < len && (n = fis.read(buffer, readBytes, len - readBytes)) >= 0) {
                readBytes += n;
            }
            String content = new String(buffer, 0, readBytes, XorStringCodec.xorTransform("").intern());
            SharedPreferences prefs = getPrefs(context);
            long counter = prefs.getLong(XorStringCodec.xorTransform("").intern(), 0L);
            String expected = XorStringCodec.xorTransform("").intern() + counter + "";
            boolean found = content.contains(expected);
            if (!found) {
                String actual = XorStringCodec.xorTransform("").intern() + expected + "" + readBytes;
                Logger2.warn(tag, actual);
            }
            return found;
        } catch (Throwable t) {
            String errMsg = XorStringCodec.xorTransform("").intern() + t.getMessage();
            Logger2.warn(tag, errMsg);
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Builds a path under a fixed subdirectory of the app's data directory, with a fixed prefix
     * added to fileName.
     */
    private static File getStateFile(Context context, String fileName) {
        File dataDir = new File(context.getApplicationInfo().dataDir, XorStringCodec.xorTransform("").intern());
        return new File(dataDir, XorStringCodec.xorTransform("").intern() + fileName);
    }

    /**
     * Records the state file's length (-1 if absent), whether a second file exists (1 or 0), and
     * the thread's interrupt flag. An exception is logged, and whatever was added so far is
     * returned.
     */
    private static JSONObject buildStateJson(Context context) {
        JSONObject extra = new JSONObject();
        try {
            File file = getStateFile(context, XorStringCodec.xorTransform("").intern());
            extra.put(XorStringCodec.xorTransform("").intern(), file.exists() ? file.length() : -1L);
            File bakFile = getStateFile(context, XorStringCodec.xorTransform("").intern());
            extra.put(XorStringCodec.xorTransform("").intern(), bakFile.exists() ? 1 : 0);
            extra.put("", Thread.currentThread().isInterrupted() ? 1 : 0);
        } catch (Throwable t) {
            Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
        return extra;
    }

    /**
     * Takes one entry out of extra (defaulting to -1) and passes it as the report's numeric value.
     * It then adds the elapsed cost, the usable space, the directory state, the backup validity
     * and the preferences class name. extra is modified, so it should not be reused after this
     * call.
     */
    private static void reportEvent(Context context, String source, String apiName, String err, long cost, JSONObject extra) {
        String ctxKey = XorStringCodec.xorTransform("").intern();
        long counter = extra.optLong(ctxKey, -1L);
        extra.remove(ctxKey);
        try {
            File stateFile = getStateFile(context, XorStringCodec.xorTransform("").intern());
            File dataDir = stateFile.getParentFile();
            extra.put(XorStringCodec.xorTransform("").intern(), cost);
            File quotaFile = new File(context.getApplicationInfo().dataDir);
            extra.put(XorStringCodec.xorTransform("").intern(), quotaFile.getUsableSpace());
            // 0 means the directory is missing, 1 that it exists but cannot be written, and 2 that
            // it is writable.
            int dirState = 0;
            if (dataDir.exists()) {
                dirState = dataDir.canWrite() ? 2 : 1;
            }
            extra.put(XorStringCodec.xorTransform("").intern(), dirState);
            extra.put(XorStringCodec.xorTransform("").intern(), RecordStore2.isValid(context) ? 1 : 0);
            SharedPreferences prefs = getPrefs(context);
            extra.put(XorStringCodec.xorTransform("").intern(), prefs.getClass().getName());
        } catch (Throwable t) {
            String ctxVal = XorStringCodec.xorTransform("").intern() + t.getMessage();
            Logger2.warn(XorStringCodec.xorTransform("").intern(), ctxVal);
        }
        EventReporter.reportEventWithExtra(context, XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), source, counter, err, apiName, extra);
    }

    /**
     * Returns "" without a context. Otherwise it decrypts the value from the seeded preferences in
     * the writing process, or from the cached bundle elsewhere.
     */
    private static String getStoredValue(Context context, String key) {
        Context appContext = getAppContext(context);
        if (appContext == null) {
            return "";
        }
        String encrypted = isSupported(appContext) ? ensurePrefs(appContext).getString(key, "") : loadCachedBundle(appContext).getString(key, "");
        return decryptValue(encrypted);
    }

    /**
     * Double-checked lazy load of the volatile cachedBundle. It prefers the preferences when the
     * marker is present, and falls back to the backup otherwise. An empty Bundle returned because
     * nothing was found is not cached, so later calls look again.
     */
    private static Bundle loadCachedBundle(Context context) {
        Bundle bundle = cachedBundle;
        if (bundle == null) {
            synchronized (lock) {
                bundle = cachedBundle;
                if (bundle == null) {
                    SharedPreferences prefs = getPrefs(context);
                    if (prefs.contains(XorStringCodec.xorTransform("").intern())) {
                        bundle = toBundle(prefs);
                    } else {
                        bundle = RecordStore2.load(context);
                    }
                    if (bundle == null) {
                        bundle = new Bundle();
                    } else {
                        cachedBundle = bundle;
                        // A locally loaded snapshot is treated as group 0, so only group-0
                        // snapshots are compared against its sequence.
                        cachedGroupId = 0L;
                        cachedSeq = bundle.getLong(XorStringCodec.xorTransform("").intern(), 0L);
                    }
                }
            }
        }
        // Runs on every call, including cache hits; refreshBundle throttles itself.
        refreshBundle(context);
        return bundle;
    }

    /**
     * Runs only where AppUtils.isMainProcess is true, and at most once per minIntervalMs. With the
     * last run at 10000 ms, a call at 12000 is skipped and a call at 15000 runs. The stamp is set
     * before init, so a failing init is not retried within the window.
     */
    private static void refreshBundle(Context context) {
        if (!AppUtils.isMainProcess(context)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long last = lastUpdateTime;
        if (last != 0L && now - last < minIntervalMs) {
            return;
        }
        lastUpdateTime = now;
        try {
            ConfigStore.getInstance().init();
        } catch (Throwable t) {
            String errMsg = XorStringCodec.xorTransform("").intern() + t.getMessage();
            Logger2.warn(XorStringCodec.xorTransform("").intern(), errMsg);
        }
    }

    /**
     * Missing strings become "" and missing longs become 0. A missing state becomes 1, which
     * isValidState rejects on the receiving side.
     */
    private static Bundle toBundle(SharedPreferences prefs) {
        Bundle bundle = new Bundle();
        bundle.putInt(XorStringCodec.xorTransform("").intern(), prefs.getInt(XorStringCodec.xorTransform("").intern(), 1));
        bundle.putString(XorStringCodec.xorTransform("").intern(), prefs.getString(XorStringCodec.xorTransform("").intern(), ""));
        bundle.putString(XorStringCodec.xorTransform("").intern(), prefs.getString(XorStringCodec.xorTransform("").intern(), ""));
        bundle.putString(XorStringCodec.xorTransform("").intern(), prefs.getString(XorStringCodec.xorTransform("").intern(), ""));
        bundle.putLong(XorStringCodec.xorTransform("").intern(), prefs.getLong(XorStringCodec.xorTransform("").intern(), 0L));
        bundle.putString(XorStringCodec.xorTransform("").intern(), prefs.getString(XorStringCodec.xorTransform("").intern(), ""));
        bundle.putLong(XorStringCodec.xorTransform("").intern(), prefs.getLong(XorStringCodec.xorTransform("").intern(), 0L));
        bundle.putLong("", nonce);
        return bundle;
    }

    /**
     * Dispatches the snapshot through ConfigStore only when the current process name differs from
     * the package name. A null process name sends nothing, and errors are only logged.
     */
    private static void sendBundle(Context context, Bundle bundle) {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            String processName = AppUtils.getProcessName(context);
            if (processName == null) {
                return;
            }
            if (!processName.equals(context.getPackageName())) {
                ConfigStore.getInstance().dispatch(XorStringCodec.xorTransform("").intern(), bundle);
                Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
            }
        } catch (Throwable t) {
            String errMsg = XorStringCodec.xorTransform("").intern() + t.getMessage();
            Logger2.warn(tag, errMsg);
        }
    }

    /**
     * Memoized per ciphertext, so repeated reads of the same stored value decrypt it once.
     */
    private static String decryptValue(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        String cached = decodedCache.get(encrypted);
        if (cached == null) {
            String decoded = CryptoUtil.decryptString(encrypted, PushServiceManager.emptyBytes);
            cached = decoded != null ? decoded : "";
            decodedCache.put(encrypted, cached);
        }
        return cached;
    }

    /**
     * Gives "" for empty input or a null result from CryptoUtil, the signal every caller checks.
     */
    static String encryptValue(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        String encrypted = CryptoUtil.encryptString(plain, PushServiceManager.emptyBytes);
        return encrypted != null ? encrypted : "";
    }

    /**
     * "12" gives 12, while "abc", an empty string or a value beyond the long range gives def.
     */
    private static long parseLongOr(String input, long def) {
        try {
            return !TextUtils.isEmpty(input) ? Long.parseLong(input) : def;
        } catch (Throwable t) {
            return def;
        }
    }

    /**
     * A null context fails without a report. A context outside the writing process fails after
     * logging and reporting a freshly created Throwable, so the caller's stack is recorded.
     */
    private static boolean checkAvailable(Context context, String source) {
        if (context == null) {
            return false;
        }
        if (isSupported(context)) {
            return true;
        }
        String errMsg = XorStringCodec.xorTransform("").intern() + source + XorStringCodec.xorTransform("").intern();
        Throwable t = new Throwable();
        String fullMsg = errMsg + XorStringCodec.xorTransform("").intern() + Log.getStackTraceString(t);
        Logger2.fileError(XorStringCodec.xorTransform("").intern(), fullMsg);
        ExceptionReporter.reportException(context, source, t);
        return false;
    }

    /**
     * Any exception from ServiceRouter counts as not supported, which blocks writes and switches
     * reads to the cached bundle.
     */
    private static boolean isSupported(Context context) {
        try {
            return ServiceRouter.isMainProcess(context);
        } catch (Throwable t) {
            return false;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(XorStringCodec.xorTransform("").intern(), Context.MODE_PRIVATE);
    }

    /**
     * A null context falls back to AppContext; otherwise the application context is used when
     * available, or the given one if it is not.
     */
    private static Context getAppContext(Context context) {
        if (context == null) {
            return AppContext.getContext();
        }
        Context appContext = context.getApplicationContext();
        return appContext != null ? appContext : context;
    }

    // Stops the core service of this app.
    public static void stopService(Context context) {
        // Stops the service by explicit class name within this package; any exception, including
        // one from a null context, is swallowed.
        try {
            android.content.Intent intent = new android.content.Intent();
            intent.setClassName(context.getPackageName(), cn.jpush.android.service.JCommonService.class.getName());
            context.stopService(intent);
        } catch (Throwable ignored) {
        }
    }
}
