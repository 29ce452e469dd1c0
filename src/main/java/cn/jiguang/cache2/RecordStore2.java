/*
 * Loads and clears a stored record made of a state code, three encrypted text fields, a long and
 * an encrypted device id, handed back as a Bundle. `load` first reads a checksummed file through a
 * lazily built `ChecksumFile` singleton, parses its JSON and keeps it only if the decrypted fields
 * pass `RecordStore.isValidState`. Only when that file does not exist at all does it rebuild the
 * record from `PrefsStore` settings instead. `clear` removes both the files in the no-backup
 * directory and those settings. Parse failures are logged and reported through `EventReporter`
 * with the byte count of the data.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.config.SdkConfig;
import cn.jiguang.control3.Logger2;
import cn.jiguang.report2.EventReporter;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.DeviceIdManager;

import java.io.File;

import org.json.JSONObject;

final class RecordStore2 {

    /**
     * Volatile so the double-checked creation in `getStore` publishes a fully built instance to
     * other threads.
     */
    private static volatile ChecksumFile instance;

    private RecordStore2() {
    }

    /**
     * The strings are stored as received, still encrypted; decrypting happens only in
     * `parseBundle` for validation.
     */
    private static Bundle buildBundle(int state, String encodedId, String encodedSecondary, String encodedPrimary, long storedLong, String encodedDeviceId) {
        Bundle bundle = new Bundle();
        bundle.putInt(XorStringCodec.xorTransform("").intern(), state);
        bundle.putString(XorStringCodec.xorTransform("").intern(), encodedId);
        bundle.putString(XorStringCodec.xorTransform("").intern(), encodedSecondary);
        bundle.putString(XorStringCodec.xorTransform("").intern(), encodedPrimary);
        bundle.putLong(XorStringCodec.xorTransform("").intern(), storedLong);
        bundle.putString(XorStringCodec.xorTransform("").intern(), encodedDeviceId);
        return bundle;
    }

    /**
     * A file that exists but cannot be read or fails validation yields null here rather than
     * falling back to the settings.
     */
    static Bundle load(Context context) {
        Bundle bundle = readCached(context);
        if (bundle != null) {
            return bundle;
        }
        // Reached when `readCached` returned null, so the file is present but unusable or absent.
        if (getStore(context).exists()) {
            Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return null;
        }
        return readPrefs(context);
    }

    /**
     * Returns null on any failure, either an exception such as a missing int key or a state that
     * does not validate, after logging and reporting the failure text.
     */
    private static Bundle parseBundle(Context context, byte[] data) {
        String prefix = XorStringCodec.xorTransform("").intern();
        String failure;
        try {
            JSONObject json = new JSONObject(new String(data, XorStringCodec.xorTransform("").intern()));
            int state = json.getInt(XorStringCodec.xorTransform("").intern());
            String encodedId = json.optString(XorStringCodec.xorTransform("").intern(), "");
            String encodedSecondary = json.optString(XorStringCodec.xorTransform("").intern(), "");
            String encodedPrimary = json.optString(XorStringCodec.xorTransform("").intern(), "");
            // An empty or undecryptable id becomes 0 through `decodeField` and `parseLongSafe`, so
            // `isValidState` judges it against that 0.
            String decodedId = decodeField(encodedId);
            long idValue = parseLongSafe(decodedId);
            String decodedSecondary = decodeField(encodedSecondary);
            String decodedPrimary = decodeField(encodedPrimary);
            if (RecordStore.isValidState(state, idValue, decodedSecondary, decodedPrimary)) {
                return buildBundle(
                        state,
                        encodedId,
                        encodedSecondary,
                        encodedPrimary,
                        json.optLong(XorStringCodec.xorTransform("").intern(), 0L),
                        json.optString(XorStringCodec.xorTransform("").intern(), "")
                );
            }
            // Only the state number is recorded here, because the decrypted values are not put
            // into the failure text.
            failure = new StringBuilder(prefix).append(state).toString();
        } catch (Throwable throwable) {
            failure = throwable.toString();
        }
        String message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(failure).toString();
        Logger2.warn(XorStringCodec.xorTransform("").intern(), message);
        // The report carries the raw byte length, for example 0 for an empty file that then failed
        // JSON parsing.
        long size = data.length;
        EventReporter.reportEvent(
                context,
                XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern(),
                XorStringCodec.xorTransform("").intern(),
                size,
                failure
        );
        return null;
    }

    /**
     * Maps both empty input and a null decryption result to an empty string, so callers never see
     * null.
     */
    private static String decodeField(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String decrypted = CryptoUtil.decryptString(value, SdkConfig.cryptoKey);
        return decrypted != null ? decrypted : "";
    }

    /**
     * Counts an already-missing file as deleted: true when absent or when `delete` succeeded.
     */
    private static boolean ensureDeleted(File target) {
        return !target.exists() || target.delete();
    }

    /**
     * Unparsable input yields 0 instead of throwing; for example "12a" and "" both give 0.
     */
    private static long parseLongSafe(String value) {
        long longValue = 0L;
        try {
            if (!TextUtils.isEmpty(value)) {
                longValue = Long.parseLong(value);
            }
        } catch (Throwable throwable) {
        }
        return longValue;
    }

    /**
     * Checks only that the file exists, not that its contents parse or validate.
     */
    static boolean isValid(Context context) {
        return getStore(context).exists();
    }

    static void clear(Context context) {
        clearFiles(context);
        clearPrefs(context);
    }

    private static Bundle readCached(Context context) {
        Bundle bundle = null;
        try {
            // `readOrReport` may return null, which leaves the bundle null without calling the
            // parser.
            byte[] data = getStore(context).readOrReport();
            if (data != null) {
                bundle = parseBundle(context, data);
            }
        } catch (Throwable throwable) {
            String failure = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(throwable.getMessage()).toString();
            Logger2.warn(XorStringCodec.xorTransform("").intern(), failure);
        }
        return bundle;
    }

    private static Bundle readPrefs(Context context) {
        long storedId = PrefsStore.get(context, Setting.settingLong09());
        String primary = PrefsStore.get(context, Setting.stringOption01());
        String secondary = PrefsStore.get(context, Setting.stringOption02());
        // The second text field falls back to a second setting when the first is empty.
        if (TextUtils.isEmpty(secondary)) {
            secondary = PrefsStore.get(context, Setting.stringOption03());
        }
        long storedLong = PrefsStore.get(context, Setting.settingLong10());
        String deviceId = null;
        try {
            deviceId = DeviceIdManager.readDeviceIdFromStore(context);
        } catch (Throwable throwable) {
        }
        // The record is usable only with a positive id and both text fields present; otherwise
        // state 2 is returned with empty encrypted fields.
        boolean valid = storedId > 0L && !TextUtils.isEmpty(primary) && !TextUtils.isEmpty(secondary);
        int state = valid ? 3 : 2;
        String encodedId = RecordStore.encryptValue(valid ? String.valueOf(storedId) : "");
        String encodedSecondary = RecordStore.encryptValue(valid ? secondary : "");
        String encodedPrimary = RecordStore.encryptValue(valid ? primary : "");
        // The long is dropped to 0 for an unusable record, but the device id below is kept in both
        // cases.
        long keptLong = valid ? storedLong : 0L;
        String encodedDeviceId = RecordStore.encryptValue(deviceId);
        return buildBundle(state, encodedId, encodedSecondary, encodedPrimary, keptLong, encodedDeviceId);
    }

    private static void clearPrefs(Context context) {
        String module = XorStringCodec.xorTransform("").intern();
        try {
            long storedId = PrefsStore.get(context, Setting.settingLong09());
            String primary = PrefsStore.get(context, Setting.stringOption01());
            // Writes only when an id or primary value is present, which avoids a needless settings
            // write when nothing is stored.
            if (storedId > 0L || !TextUtils.isEmpty(primary)) {
                PrefsStore.put(
                        context,
                        Setting.settingLong09().setValue(null),
                        Setting.stringOption01().setValue(null),
                        Setting.stringOption02().setValue(null),
                        Setting.stringOption03().setValue(null),
                        Setting.settingLong10().setValue(null)
                );
                Logger2.debug(module, XorStringCodec.xorTransform("").intern());
            }
        } catch (Throwable throwable) {
            Logger2.warn(module, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(throwable.getMessage()).toString());
        }
    }

    /**
     * Each deletion is attempted independently, and any exception is only logged.
     */
    private static void clearFiles(Context context) {
        String module = XorStringCodec.xorTransform("").intern();
        String prefix = XorStringCodec.xorTransform("").intern();
        try {
            File directory = ChecksumFile.getNoBackupFile(context, XorStringCodec.xorTransform("").intern());
            // Only the first file's deletion result is logged.
            boolean main = ensureDeleted(new File(directory, XorStringCodec.xorTransform("").intern()));
            ensureDeleted(new File(directory, XorStringCodec.xorTransform("").intern()));
            ensureDeleted(new File(directory, XorStringCodec.xorTransform("").intern()));
            ensureDeleted(new File(directory, XorStringCodec.xorTransform("").intern()));
            // `File.delete` removes a directory only when it is empty, and its result is ignored
            // here.
            directory.delete();
            Logger2.debug(module, new StringBuilder(prefix).append(main).toString());
        } catch (Throwable throwable) {
            Logger2.warn(module, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(throwable.getMessage()).toString());
        }
    }

    /**
     * Lock-free fast path; the lock is taken only while the instance is still null.
     */
    private static ChecksumFile getStore(Context context) {
        ChecksumFile cached = instance;
        if (cached != null) {
            return cached;
        }

        synchronized (RecordStore2.class) {
            // Re-checked under the lock so that two threads racing past the first check create
            // just one instance.
            if (instance == null) {
                Context appContext = context.getApplicationContext();
                // The singleton and its reporter outlive this call, so they keep the application
                // context when one exists instead of the caller's.
                final Context finalContext = appContext != null ? appContext : context;
                instance = new ChecksumFile(
                        ChecksumFile.getNoBackupFile(finalContext, XorStringCodec.xorTransform("").intern()),
                        XorStringCodec.xorTransform("").intern(),
                        new ChecksumFile.ErrorReporter() {
                            @Override
                            public void report(String domain, String type, long size, String msg) {
                                EventReporter.reportEvent(finalContext, XorStringCodec.xorTransform("").intern(), domain, type, size, msg);
                            }
                        }
                );
            }
            return instance;
        }
    }
}
