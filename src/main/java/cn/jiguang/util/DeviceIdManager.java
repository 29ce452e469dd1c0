/*
 * Resolves a persistent device identifier by trying local storage, then a system Settings entry,
 * then a file in the app files directory, and generates and reports a new one when none passes
 * HashUtils.matchesRegex. Whatever is accepted is written back encrypted through storeDeviceId,
 * which picks its extra targets from the static idSource, so idSource must be set before
 * persisting. Each location has an encrypted entry read first and a plain one as fallback.
 * Settings and file access run only when PermissionUtil reports the checked permission granted,
 * and file access is skipped when JConstants.isAndroidQ is true.
 */
package cn.jiguang.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.RecordStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.device.ReportBuilder;
import cn.jiguang.internal.JConstants;
import cn.jiguang.control3.Logger2;
import cn.jiguang.pushcore.PushServiceManager;

import java.io.File;
import java.util.UUID;

public class DeviceIdManager {
    /**
     * Source of the id last accepted by getDeviceId: 3 local storage, 1 Settings, 2 file, 0 newly
     * generated. Static and shared, and read by storeDeviceId.
     */
    public static int idSource = 1;

    /**
     * 依次从本地存储、Settings、文件中读取 id，都无效时生成新的 id，并记录 id 的来源。
     */
    public static String getDeviceId(Context context) {
        String identifier = loadStoredDeviceId(context);

        if (HashUtils.matchesRegex(identifier)) {

            // Set before persisting because storeDeviceId reads it; with 3 neither Settings nor
            // the file is rewritten, only the prefs entry.
            idSource = 3;
            persistDeviceId(context, identifier);

            return identifier;
        }

        // The rejected stored value is passed along; if the Settings lookup throws,
        // readSettingValue hands it back.
        identifier = readDeviceIdFromSettings(context, identifier);

        if (HashUtils.matchesRegex(identifier)) {

            // With 1, storeDeviceId rewrites the Settings entry and prefs but not the file.
            idSource = 1;
            persistDeviceId(context, identifier);

            return identifier;
        }

        identifier = readDeviceIdFromFile(context);

        if (HashUtils.matchesRegex(identifier)) {

            // With 2, storeDeviceId rewrites the file and prefs but not Settings.
            idSource = 2;
            persistDeviceId(context, identifier);

            return identifier;
        }

        // The new id digests the legacy identifier, a random UUID and the current millis, so two
        // generations differ even on the same device.
        String fingerprint = AppUtils.getInstance().getLegacyIdentifier(context);
        String random = UUID.randomUUID().toString();
        long currentTime = System.currentTimeMillis();

        identifier = HashUtils.digestCharsToHex(fingerprint + random + currentTime);
        // An empty digest falls back to the raw UUID string.
        if (TextUtils.isEmpty(identifier)) {
            identifier = random;
        }

        // With 0, storeDeviceId writes Settings, the file and prefs.
        idSource = 0;

        // The inputs and the resulting key are sent through ReportBuilder before the id is stored.
        ReportBuilder ReportBuilder = new ReportBuilder()
                .setLabel("")
                .setSource(fingerprint)
                .setValue(random)
                .setTimestamp(currentTime)
                .setKey(identifier);
        ReportBuilder.send(context);

        persistDeviceId(context, identifier);

        return identifier;
    }

    /**
     * Returns the Settings value, or null when absent; when the lookup throws it logs and returns
     * the identifier argument unchanged.
     */
    private static String readSettingValue(Context context, String identifier, String key) {
        try {
            identifier = Settings.System.getString(
                    context.getContentResolver(), key);
        } catch (Throwable e) {
            Logger2.error(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
        }
        return identifier;
    }


    /**
     * <p> <em>保存id</em></p>
     */
    public static void saveDeviceId(Context context, String identifier) {
        // Null or empty ids are ignored; fromSaveDeviceId true writes every target whatever
        // idSource holds.
        if (!TextUtils.isEmpty(identifier)) {
            storeDeviceId(context, identifier, true);
        }
    }

    /**
     * 加密后写入 Settings、文件和本地存储，并清除未加密的 id
     */
    private static void storeDeviceId(Context context, String identifier, boolean fromSaveDeviceId) {
        // One encrypted value goes to every target written below.
        String persistableValue = CryptoUtil.encryptString(identifier, PushServiceManager.emptyBytes);
        if (fromSaveDeviceId || DeviceIdManager.idSource == 1 || DeviceIdManager.idSource == 0) {
            writeDeviceIdToSettings(context, persistableValue);
        }

        if (fromSaveDeviceId || DeviceIdManager.idSource == 2 || DeviceIdManager.idSource == 0) {
            writeDeviceIdToFile(context, persistableValue);
        }

        // The prefs entry under stringOption31 is always written; readDeviceIdFromStore decrypts
        // it first.
        PrefsStore.put(context, new Setting[]{Setting.stringOption31().setValue(persistableValue)});

        // Runs last, so plain fallback entries are cleared only after the encrypted copies are in
        // place.
        clearDeviceId(context);
    }

    public static String loadStoredDeviceId(Context context) {

        // A non-empty RecordStore value wins over prefs and is returned without decryption.
        String checkStoredValue = RecordStore.getIdentifier(context);

        if (!TextUtils.isEmpty(checkStoredValue)) {
            return checkStoredValue;
        }

        return readDeviceIdFromStore(context);
    }

    private static String readDeviceIdFromSettings(Context context, String identifier) {
        // Without the permission both reads are skipped and null is returned.
        if ((PermissionUtil.isPermissionGranted(context, XorStringCodec.xorTransform("").intern()))) {
            String encodedId = readSettingValue(context, identifier, XorStringCodec.xorTransform("").intern());

            if (!TextUtils.isEmpty(encodedId)) {

                // The encrypted entry wins; the plain entry is read only when it is empty.
                return CryptoUtil.decryptString(encodedId, PushServiceManager.emptyBytes);
            }

            String plainId = readSettingValue(context, identifier, XorStringCodec.xorTransform("").intern());

            if (!TextUtils.isEmpty(plainId)) {

                return plainId;
            }
        }
        return null;
    }


    public static String readDeviceIdFromStore(Context context) {

        // Encrypted stringOption31 first, then the plain stringOption06 value as stored.
        String encodedIdentifier = PrefsStore.get(context, Setting.stringOption31());

        if (!TextUtils.isEmpty(encodedIdentifier)) {

            return CryptoUtil.decryptString(encodedIdentifier, PushServiceManager.emptyBytes);
        }

        encodedIdentifier = PrefsStore.get(context, Setting.stringOption06());

        if (!TextUtils.isEmpty(encodedIdentifier)) {

            return encodedIdentifier;
        }

        return null;
    }

    private static void persistDeviceId(Context context, String identifier) {
        storeDeviceId(context, identifier, false);
    }


    private static String writeDeviceIdToSettings(Context context, String encodedId) {
        // Returns encodedId only when putString reports success; no permission, failure or an
        // exception give null.
        if ((PermissionUtil.isPermissionGranted(context, XorStringCodec.xorTransform("").intern()))) {
            try {
                boolean isSuccess = Settings.System.putString(context.getContentResolver(),
                        XorStringCodec.xorTransform("").intern(), encodedId);
                if (isSuccess) {
                    return encodedId;
                }
            } catch (Throwable e) {
                Logger2.error(XorStringCodec.xorTransform("").intern(),
                        XorStringCodec.xorTransform("").intern());
            }
        }
        return null;
    }

    private static void clearDeviceId(Context context) {
        // 清除 Settings、文件和本地存储中未加密的 id
        if ((PermissionUtil.isPermissionGranted(context, XorStringCodec.xorTransform("").intern()))) {
            try {
                // Blanks the entry with an empty string rather than removing it; exceptions are
                // swallowed so clearing goes on to the file and prefs.
                Settings.System.putString(context.getContentResolver(),
                        XorStringCodec.xorTransform("").intern(), "");
            } catch (Throwable e) {
            }
        }

        // The file is deleted only under the same Android Q and permission conditions that govern
        // reading it.
        if (!JConstants.isAndroidQ(context, true, XorStringCodec.xorTransform("").intern())) {
            if ((PermissionUtil.isPermissionGranted(context, XorStringCodec.xorTransform("").intern()))) {
                try {
                    String filesDirPath = AppUtils.getFilesDirWithSeparator(context);
                    if (!TextUtils.isEmpty(filesDirPath)) {
                        File file = new File(filesDirPath + XorStringCodec.xorTransform("").intern());
                        FileUtils.deleteRecursively(file);
                    }
                } catch (Throwable e) {
                }
            }
        }

        // Clearing stringOption06 removes the plain value readDeviceIdFromStore falls back to.
        PrefsStore.put(context,
                new Setting[]{Setting.stringOption06().setValue(null)});
    }

    private static String readDeviceIdFromFile(Context context) {
        // On Android Q no file is read, so getDeviceId moves on to generating an id.
        if (JConstants.isAndroidQ(context, true, XorStringCodec.xorTransform("").intern())) {
            return null;
        }
        if ((PermissionUtil.isPermissionGranted(context, XorStringCodec.xorTransform("").intern()))) {
            String encodedId =
                    readDeviceIdFile(context, XorStringCodec.xorTransform("").intern());

            if (!TextUtils.isEmpty(encodedId)) {

                return CryptoUtil.decryptString(encodedId, PushServiceManager.emptyBytes);
            }

            encodedId =
                    readDeviceIdFile(context, XorStringCodec.xorTransform("").intern());

            if (!TextUtils.isEmpty(encodedId)) {

                return encodedId;
            }
        }
        return null;
    }

    private static String writeDeviceIdToFile(Context context, String encodedId) {
        // On Android Q it returns the value without touching the file system.
        if (JConstants.isAndroidQ(context, true, XorStringCodec.xorTransform("").intern())) {
            return encodedId;
        }
        if ((PermissionUtil.isPermissionGranted(context, XorStringCodec.xorTransform("").intern()))) {
            try {
                String filesDirPath = AppUtils.getFilesDirWithSeparator(context);
                if (!TextUtils.isEmpty(filesDirPath)) {
                    File file = new File(filesDirPath + XorStringCodec.xorTransform("").intern());
                    // Any exception from the write is swallowed and null is returned.
                    FileUtils.writeFileAtomic(file, encodedId);
                    return encodedId;
                } else {
                    Logger2.error(XorStringCodec.xorTransform("").intern(),
                            XorStringCodec.xorTransform("").intern());
                }
            } catch (Throwable e) {
            }
        }
        return null;
    }

    private static String readDeviceIdFile(Context context, String filename) {
        String filesDirPath = AppUtils.getFilesDirWithSeparator(context);
        if (!TextUtils.isEmpty(filesDirPath)) {
            String encodedId = FileUtils.readFileText(new File(filesDirPath + filename));
            if (encodedId != null) {
                // Content is cut at the first occurrence of the marker and trimmed, so "abc", the
                // marker, then "xyz" gives "abc"; without a marker the whole text is trimmed.
                int index = encodedId.indexOf(XorStringCodec.xorTransform("").intern());
                if (index < 0) {
                    return encodedId.trim();
                } else {
                    return encodedId.substring(0, index).trim();
                }
            }
        } else {
            Logger2.error(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
        }
        return null;
    }
}
