/*
 * Persists push SDK settings in a private SharedPreferences file, held in a static field that is
 * opened lazily, and offers get/save pairs for each value. Most reads go through getPrefs, which
 * opens the file on first use through initPrefs, and writes commit with apply(). Some values are
 * delegated to the Sp and Key helpers, and one string is encrypted with CryptoUtil before it is
 * stored. Several readers fall back to a second preferences file when the primary one holds no
 * value, then copy what they find back into the primary file. The stored delay, the counter and
 * the boolean flags feed isExpired, checkWarning, checkStatus and isPushStopped.
 */
package cn.jpush.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.CryptoUtil;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.Logger;

public class PrefsCache {

    /**
     * Shared cache of the opened preferences file. It stays null until getPrefs or initPrefs first
     * runs, and every getter and setter below then reuses it.
     */
    private static SharedPreferences prefs;

    public static String getEncryptedString(Context context) {

        // A missing entry gives null and an empty one gives "", and both are returned without
        // decryption. This matches the setter, which stores empty values unencrypted.
        String value = getPrefs(context).getString(XorStringCodec._se_v1("").intern(), null);
        // Decryption uses the same AdUtil.tagConst key as saveEncryptedString, so both methods
        // must change together.
        return TextUtils.isEmpty(value) ? value : CryptoUtil.decrypt(value, AdUtil.tagConst);
    }

    public static void saveEncryptedString(Context context, String value) {
        // Null or empty input skips CryptoUtil and is stored as-is, which keeps the getter's
        // isEmpty check consistent.
        String encrypted = !TextUtils.isEmpty(value) ? CryptoUtil.encrypt(value, AdUtil.tagConst) : value;
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), encrypted).apply();
    }

    public static String getJAppKey(Context context, String appKey) {
        // The app-key scoped values below are read and written through Sp with Key descriptors
        // instead of the cached prefs field.
        return Sp.get(context, Key.JAppKey(appKey));
    }

    public static void saveJAppKey(Context context, String appKey, String str) {
        Sp.set(context, Key.JAppKey(appKey).set(str));
    }

    public static String getMAppKey(Context context, String appKey){
        return Sp.get(context, Key.MAppKey(appKey));
    }

    public static void saveMAppKey(Context context, String appKey, String str) {
        Sp.set(context, Key.MAppKey(appKey).set(str));
    }

    public static String getMAppId(Context context, String appKey) {
        return Sp.get(context, Key.MAppId(appKey));
    }

    public static void saveMAppId(Context context, String appKey, String str) {
        Sp.set(context, Key.MAppId(appKey).set(str));
    }

    public static String getMAppSecret(Context context, String appKey) {
        return Sp.get(context, Key.MAppSecret(appKey));
    }

    public static void saveMAppSecret(Context context, String appKey, String str) {
        Sp.set(context, Key.MAppSecret(appKey).set(str));
    }

    private static SharedPreferences getPrefs(Context context) {
        // Opens the file lazily, so callers need not call initPrefs first. Calling initPrefs
        // directly replaces the cached instance.
        if (prefs == null) {
            initPrefs(context);
        }

        return prefs;
    }

    public static void initPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user ID.
        prefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
    }

    public static long getTimestamp(Context context) {
        // Returns 0 when saveDelay has never stored a time.
        return getPrefs(context).getLong(XorStringCodec._se_v1("").intern(), 0L);
    }

    // Stores the current time and the delay (capped at 1800 seconds) in milliseconds
    public static void saveDelay(Context context, long delay) {
        String tag = XorStringCodec._se_v1("").intern();
        // A negative delay is only logged, and nothing is written, so any earlier time/delay pair
        // stays in effect.
        if (delay < 0L) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
        } else {
            // Caps the delay in seconds. For example, 2500 becomes 1800 and is stored as 1,800,000
            // ms.
            if (delay > 1800L) {
                Logger.i(tag, XorStringCodec._se_v1("").intern());
                delay = 1800L;
            }

            // The current time and the delay in milliseconds go into one editor, so isExpired sees
            // both values or neither.
            getPrefs(context).edit().putLong(XorStringCodec._se_v1("").intern(), System.currentTimeMillis()).putLong(XorStringCodec._se_v1("").intern(), delay * 1000L).apply();
        }
    }

    // Returns true and clears the stored values once the saved delay has elapsed
    public static boolean isExpired(Context context) {
        String delayKey = XorStringCodec._se_v1("").intern();
        long delay = getPrefs(context).getLong(delayKey, -1L);
        // A stored delay above the 1,800,000 ms cap is treated as 0, so it only holds while the
        // elapsed time is exactly zero.
        if (delay > 1800L * 1000L) {
            delay = 0L;
        }

        String timeKey = XorStringCodec._se_v1("").intern();
        long savedTime = getPrefs(context).getLong(timeKey, -1L);
        // -1 marks a value that was never saved or has been cleared. Either marker means the
        // result is not expired.
        if (delay != -1L && savedTime != -1L) {
            // Example: with a delay of 60,000 ms, a check 30 s after saving returns false, and one
            // 61 s after returns true. A negative elapsed time, when the clock moved back, also
            // counts as expired.
            if (System.currentTimeMillis() - savedTime >= 0L && System.currentTimeMillis() - savedTime <= delay) {
                return false;
            } else {
                // Resets both values to -1, so later calls return false until saveDelay runs
                // again.
                getPrefs(context).edit().putLong(timeKey, -1L).putLong(delayKey, -1L).apply();
                Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return true;
            }
        } else {
            return false;
        }
    }

    public static void saveStr(Context context, String str) {
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), str).apply();
    }

    public static String getStringH(Context context) {
        return getPrefs(context).getString(XorStringCodec._se_v1("").intern(),"");
    }

    public static void saveStringValue(Context context, String str) {
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), str).apply();
    }

    public static String getStringI(Context context) {
        return getPrefs(context).getString(XorStringCodec._se_v1("").intern(),"");
    }

    public static String getSavedString(Context context) {
        return getPrefs(context).getString(XorStringCodec._se_v1("").intern(),"");
    }

    public static void saveRegisterType(Context context, int type) {
        Sp.set(context, Key.registerType().set(type));
    }

    public static int getRegisterType(Context context) {
        // Reads the int registered under Key.registerType() through Sp, the same descriptor that
        // saveRegisterType writes.
        return Sp.get(context, Key.registerType());
    }

    public static int getNotificationNum(Context context) {
        // Falls back to JPushInterface.DEFAULT_NOTIFICATION_NUM when no count has been stored.
        return getPrefs(context).getInt(XorStringCodec._se_v1("").intern(), JPushInterface.DEFAULT_NOTIFICATION_NUM);
    }

    public static boolean isEnabledP(Context context) {
        // Defaults to true when never saved, like isEnabledQ, isEnabledS, isEnabled, isGranted and
        // isEnabledO. isFlagL, isFlagSet and isFlagR default to false.
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), true);
    }

    public static boolean isEnabledQ(Context context) {
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), true);
    }

    public static void saveString(Context context, String value) {
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), value).apply();
    }

    public static String getStringN(Context context) {
        return getPrefs(context).getString(XorStringCodec._se_v1("").intern(),"");
    }

    public static void saveFlagA(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static boolean isEnabledS(Context context) {
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), true);
    }

    public static void saveFlagB(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static boolean isFlagL(Context context) {
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), false);
    }

    public static void saveFlagC(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static boolean isEnabled(Context context) {
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), true);
    }

    public static void saveIntField(Context context, int field) {
        getPrefs(context).edit().putInt(XorStringCodec._se_v1("").intern(), field).apply();
    }

    // Reads the value, falling back to the legacy preferences file and migrating it when found
    public static int getIntWithDefault(Context context, int defaultValue) {
        SharedPreferences preferences = getPrefs(context);
        String key = XorStringCodec._se_v1("").intern();
        // -1 marks a missing value, so a stored -1 is read as absent.
        int value = preferences.getInt(key, -1);
        if (value == -1) {
            // Looks up the same key in the legacy file. Example: primary missing and legacy 5
            // gives a save of 5 through saveIntField and a return of 5. If both are missing,
            // defaultValue is returned.
            value = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE).getInt(key, -1);
            if (value != -1) {
                saveIntField(context, value);
            }
        }

        if (value != -1) {
            defaultValue = value;
        }

        return defaultValue;
    }

    public static void saveString(Context context, String key, String value) {
        // The stored key is a fixed prefix followed by the caller's key. getStringWithFallback
        // builds it the same way.
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern() + key, value).apply();
    }

    public static String getStringWithFallback(Context context, String key) {
        String prefix = XorStringCodec._se_v1("").intern();
        String value = getPrefs(context).getString(prefix + key, "");
        // An empty string counts as missing, which triggers the lookup in the legacy file.
        if (TextUtils.isEmpty(value)) {
            value = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE).getString(prefix + key, "");
            // Writes the fallback result back even when it is "", so an absent value is re-read
            // from the legacy file on every call.
            saveString(context, key, value);
        }

        return value;
    }

    /**
     * Returns true and logs a warning when a blocking condition applies. type 0 skips the counter
     * test, type 1 skips the enabled test and type 2 skips the Key.UPSRegister() test. Example:
     * type 0 with isEnabled false returns true.
     */
    public static boolean checkWarning(Context context, int type) {
        String tag = XorStringCodec._se_v1("").intern();
        String message;
        if (type != 0 && getCounter(context) >= 1) {
            message = XorStringCodec._se_v1("").intern();
        } else if (type != 1 && !isEnabled(context)) {
            message = XorStringCodec._se_v1("").intern();
        } else {
            // When Key.UPSRegister() is true, or type is 2, and the earlier tests passed, nothing
            // is logged and the result is false.
            if (type == 2 || Sp.get(context, Key.UPSRegister())) {
                return false;
            }

            message = XorStringCodec._se_v1("").intern();
        }

        Logger.ww(tag, message);
        return true;
    }

    /**
     * Returns true when the counter is at least 1 or isFlagSet is true. Otherwise it returns true
     * when isEnabled is false, and false only when Key.UPSRegister() holds. Every true result is
     * logged at debug level.
     */
    public static boolean checkStatus(Context context) {
        int counter = getCounter(context);
        String tag = XorStringCodec._se_v1("").intern();
        String message;
        if (counter < 1 && !isFlagSet(context)) {
            if (!isEnabled(context)) {
                message = XorStringCodec._se_v1("").intern();
            } else {
                if (Sp.get(context, Key.UPSRegister())) {
                    return false;
                }

                message = XorStringCodec._se_v1("").intern();
            }
        } else {
            message = XorStringCodec._se_v1("").intern();
        }

        Logger.dd(tag, message);
        return true;
    }

    // Push is stopped once the stop counter is set (it reads as at least one).
    public static boolean isPushStopped(Context context) {
        return getCounter(context) >= 1;
    }

    public static int getCounter(Context context) {
        // Sp.reload may give a freshly read file. If it gives null, the cached prefs are used.
        SharedPreferences prefs = Sp.reload(context, XorStringCodec._se_v1("").intern());
        if (prefs == null) {
            prefs = getPrefs(context);
        }

        String prefix = XorStringCodec._se_v1("").intern();
        int i = prefs.getInt(prefix, -1);
        // A negative value is treated as missing, so the legacy file is read with a default of 0
        // and the result is passed to saveInt.
        if (i < 0) {
            i = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE).getInt(prefix, 0);
            saveInt(context, i);
        }

        return i;
    }

    public static long getLongWithFallback(Context context, long defaultValue) {
        String key = XorStringCodec._se_v1("").intern();
        long value = getPrefs(context).getLong(key, -1L);
        // -1 marks a missing value. A value found in the legacy file is migrated through saveLong.
        if (value == -1L) {
            SharedPreferences legacyPrefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
            value = legacyPrefs.getLong(key, -1L);
            if (value != -1L) {
                saveLong(context, value);
            }
        }

        // Example: neither file has the key, so the result is defaultValue.
        return value != -1L ? value : defaultValue;
    }

    public static void saveInt(Context context, int value) {
        // apply() changes the in-memory SharedPreferences at once and writes to disk in the
        // background, and all the setters below behave the same way.
        getPrefs(context).edit().putInt(XorStringCodec._se_v1("").intern(), value).apply();
    }

    public static void saveLong(Context context, long value) {
        getPrefs(context).edit().putLong(XorStringCodec._se_v1("").intern(), value).apply();
    }

    public static boolean isGranted(Context context) {
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), true);
    }

    public static void saveFlagD(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static void saveFlagE(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static void saveFlagF(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static boolean isFlagSet(Context context) {
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), false);
    }

    public static void saveFlagG(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static void saveFlagH(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static void saveFlagI(Context context, boolean flag) {
        getPrefs(context).edit().putBoolean(XorStringCodec._se_v1("").intern(), flag).apply();
    }

    public static void saveCounter(Context context, int counter) {
        // Writes through the cached prefs only. getCounter reads its file through Sp.reload first.
        getPrefs(context).edit().putInt(XorStringCodec._se_v1("").intern(), counter).apply();
    }

    public static boolean isEnabledO(Context context) {
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), true);
    }

    public static void saveStringF(Context context, String str) {
        getPrefs(context).edit().putString(XorStringCodec._se_v1("").intern(), str).apply();
    }

    public static boolean isFlagR(Context context) {
        return getPrefs(context).getBoolean(XorStringCodec._se_v1("").intern(), false);
    }

    public static void saveLongField(Context context, long field) {
        // Single long setter with no cap or sentinel handling, unlike saveDelay.
        getPrefs(context).edit().putLong(XorStringCodec._se_v1("").intern(), field).apply();
    }
}
