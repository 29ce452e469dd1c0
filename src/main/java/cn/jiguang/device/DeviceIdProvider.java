/*
 * Supplies a device identifier by trying, in order, a Base64-encoded cached value, the device's
 * oaid, its account id, and finally an id kept in preferences, in a file under the app's files
 * directory, or as a random UUID. Every candidate must pass isValidId. The first valid one found
 * afresh is cached Base64-encoded, so later calls return it directly.
 */
package cn.jiguang.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control3.Logger2;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.HashUtils;
import cn.jiguang.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdProvider {
    // Ids starting with any of these prefixes are rejected
    private static List<String> list = new ArrayList<>();

    static {
        list.add(XorStringCodec._se_v1("").intern());
        list.add(XorStringCodec._se_v1("").intern());
        list.add(XorStringCodec._se_v1("").intern());
        list.add(XorStringCodec._se_v1("").intern());
    }

    public static String getDeviceId(Context context) {
        // The cached id is stored Base64-encoded
        String deviceId = PrefsStore.get(context, Setting.stringOption27());
        if (!TextUtils.isEmpty(deviceId)) {
            // Flag 2 is Base64.NO_WRAP, which matches the encoding used when the id is stored
            // below.
            deviceId = new String(Base64.decode(deviceId, 2));
        }
        if (isValidId(deviceId)) {
            return deviceId;
        }
        String id = resolveId(context);
        // An empty result is not cached, so the whole lookup runs again on the next call.
        if (!TextUtils.isEmpty(id)) {
            PrefsStore.put(context, Setting.stringOption27().setValue(Base64.encodeToString(id.getBytes(), 2)));
        }
        return id;
    }

    /**
     * A candidate must match HashUtils' pattern, have at least 10 characters and start with none
     * of the listed prefixes; a 9-character id fails even if it matches the pattern.
     */
    private static boolean isValidId(String did) {
        if (!HashUtils.matchesRegex(did)) {
            return false;
        }
        if (did.length() < 10) {
            return false;
        }
        for (String prefix : list) {
            if (did.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }

    private static String resolveId(Context context) {
        String id;
        try {
            String oaid = DeviceInfo.getInstance(context).oaid;
            if (isValidId(oaid)) {
                return oaid;
            }
            String meid = DeviceInfo.getInstance(context).accountId;
            if (isValidId(meid)) {
                // A valid account id is still skipped when, lowercased, it equals one fixed value.
                if (!XorStringCodec._se_v1("").intern().equals(meid.toLowerCase(Locale.getDefault()))) {
                    return meid;
                }
            }
            id = getIdOrDefault(context);
            if (isValidId(id)) {
                return id;
            }
            return "";
        } catch (Exception e) {
            Logger2.error(XorStringCodec._se_v1("").intern(), "", e);
            id = loadStoredId(context);
            if (isValidId(id)) {
                return id;
            }
            return "";
        }
    }

    private static String getIdOrDefault(Context context) {
        String id = loadStoredId(context);
        if (id == null) {
            // The fixed fallback still goes through isValidId in resolveId, so it is returned only
            // if it passes.
            id = XorStringCodec._se_v1("").intern();
        }
        return id;
    }

    private static String loadStoredId(Context context) {
        Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        String id = PrefsStore.find(context, Setting.stringOption15());
        if (!HashUtils.isBlank(id)) {
            return id;
        }
        // Without external storage, the random UUID path is used; the file id needs storage plus
        // both permissions checked below.
        if (!AppUtils.isExternalStorageAvailable()) {
            return getOrCreateUuid(context);
        }
        id = PrefsStore.get(context, Setting.stringOption28());
        if (TextUtils.isEmpty(id)) {
            // Both permissions are required to use the file-backed id
            if (!PermissionUtil.isPermissionGranted(context, XorStringCodec._se_v1("").intern())) {
                return getOrCreateUuid(context);
            }
            if (!PermissionUtil.isPermissionGranted(context, XorStringCodec._se_v1("").intern())) {
                return getOrCreateUuid(context);
            }
            id = getOrCreateFileId(context);
        }
        return id;
    }

    private static String getOrCreateFileId(Context context) {
        File file = null;
        String dir = getIdDirPath(context);
        if (!HashUtils.isBlank(dir)) {
            file = new File(dir);
        }
        String fileId = FileUtils.readFileText(file);
        if (TextUtils.isEmpty(fileId)) {
            // The new id is a hex digest of a name-based UUID built from the current millisecond
            // count, so it depends only on that timestamp. It is saved to both preferences and the
            // file so that either can restore it.
            fileId = HashUtils.digestHexOfString(UUID.nameUUIDFromBytes(String.valueOf(System.currentTimeMillis()).getBytes()).toString());
            PrefsStore.put(context, Setting.stringOption28().setValue(fileId));
            FileUtils.writeFileAtomic(file, fileId);
            return fileId;
        }
        // An id found in the file is copied into preferences, so loadStoredId returns it next time
        // without reading the file.
        PrefsStore.put(context, Setting.stringOption28().setValue(fileId));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(XorStringCodec._se_v1("").intern()).append(fileId);
        Logger2.info(XorStringCodec._se_v1("").intern(), stringBuilder.toString());
        return fileId;
    }

    private static String getIdDirPath(Context context) {
        String dir = AppUtils.getFilesDirWithSeparator(context);
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        return dir + XorStringCodec._se_v1("").intern();
    }

    private static String getOrCreateUuid(Context context) {
        Setting<String> setting = Setting.stringOption15();
        String androidId = PrefsStore.find(context, setting);
        // The UUID is created once and persisted; later calls find it stored and return it
        // unchanged.
        if (androidId == null) {
            androidId = UUID.randomUUID().toString();
            PrefsStore.put(context, setting.setValue(androidId));
        }
        return androidId;
    }
}
