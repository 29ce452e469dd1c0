package cn.jiguang.commons.config;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class RemoteConfig {
    private static final String primaryHost = StringDecoder.decode(new byte[]{});
    private static final String backupHost = StringDecoder.decode(new byte[]{});
    static int version = 0;
    private static String cachedConfig = "";
    static String configTag = "";
    static long lastUpdateTime = 0L;
    private static long lastCheckTime = 0L;
    static long refreshInterval = 12 * 60 * 60;  // 秒
    static long maxCacheAge = 48 * 60 * 60;
    static final ConfigRefreshTask refreshTask = new ConfigRefreshTask();

    private static final LinkedList<String> hosts = new LinkedList<>();

    static {
        hosts.clear();
        hosts.add(primaryHost);
        hosts.add(backupHost);
    }

    private RemoteConfig() {
    }

    RemoteConfig(byte marker) {
        this();
    }

    public static RemoteConfig getInstance() {
        return ConfigHolder.INSTANCE;
    }

    private static String requestConfig(JSONObject params, String token, long time) {
        String body = SsidUtils.compressEncode(params.toString(), true);

        for (String url : hosts) {
            try {
                HttpRequest2 req = new HttpRequest2(url);
                req.addHeader(XorStringCodec.decode("").intern(), XorStringCodec.decode("").intern());
                req.addHeader(XorStringCodec.decode("").intern(), XorStringCodec.decode("").intern());
                req.addHeader(XorStringCodec.decode("").intern(), XorStringCodec.decode("").intern());
                req.addHeader(XorStringCodec.decode("").intern(), SessionConfig.encodeLong(time));
                req.addHeader(XorStringCodec.decode("").intern(), token);
                req.setBody(body);

                HttpResponse2 rsp = HttpRequester.request(req);
                if (rsp == null || rsp.getStatusCode() != 200) continue;

                String content = rsp.getContent();
                if (!TextUtils.isEmpty(content)) {
                    return content;
                }
            } catch (Throwable ignore) {
            }
        }

        return null;
    }

    public static HashMap<String, List<String>> parseConfig(String data) {
        int recordCount = 0;
        int uniqueCount = 0;
        int dupCount = 0;
        int errorCount = 0;
        int packageCount = 0;
        HashMap<String, List<String>> result = new HashMap<>();
        try {
            if (TextUtils.isEmpty(data)) return result;

            String[] segments = data.split(XorStringCodec.decode("").intern());
            for (String segment : segments) {
                recordCount++;
                String[] parts = segment.split(XorStringCodec.decode("").intern());
                if (parts.length < 2) {
                    errorCount++;
                    continue;
                }
                String actions = parts[0];
                String pkg = parts[1];
                if (TextUtils.isEmpty(actions) || TextUtils.isEmpty(pkg)) {
                    dupCount++;
                    continue;
                }

                boolean isVaild = PackageUtils2.getPackageInfoBasic(pkg, false) != null;
                if (!isVaild) {
                    packageCount++;
                    continue;
                }

                if (result.containsKey(pkg)) {
                    uniqueCount++;
                }
                result.put(pkg, Arrays.asList(actions.split(XorStringCodec.decode("").intern())));
            }
        } catch (Throwable ignore) {
        }

        StringBuilder builder = new StringBuilder();
        builder.append(XorStringCodec.decode("").intern()).append(recordCount).append(XorStringCodec.decode("").intern()).append(result.size()).append(XorStringCodec.decode("").intern()).append(errorCount).append(XorStringCodec.decode("").intern()).append(dupCount).append(XorStringCodec.decode("").intern()).append(packageCount).append(XorStringCodec.decode("").intern()).append(uniqueCount);
        Logger3.logDebug(XorStringCodec.decode("").intern(), builder.toString());

        return result;
    }

    private static JSONObject buildRequestParams(String token, long time) {
        try {
            JSONObject params = new JSONObject();
            params.put(XorStringCodec.decode("").intern(), token);
            params.put(XorStringCodec.decode("").intern(), time);
            String currentTag = (!TextUtils.isEmpty(configTag)
                    && !XorStringCodec.decode("").intern().equalsIgnoreCase(configTag)) ? configTag : "";
            params.put(XorStringCodec.decode("").intern(), currentTag);
            params.put(XorStringCodec.decode("").intern(), "");
            params.put(XorStringCodec.decode("").intern(), 1);
            params.put(XorStringCodec.decode("").intern(), version);

            return params;
        } catch (Throwable ignore) {
            return null;
        }
    }

    public static void loadConfigDir(String configDir, boolean bUpdateFiles) {
        if (TextUtils.isEmpty(configDir)) return;
        StringBuilder sb = new StringBuilder();
        File configRoot = new File(AppContext.getContext().getFilesDir(), configDir);
        try {
            if (configRoot.exists() && configRoot.isDirectory()) {
                File[] files = configRoot.listFiles();
                if (files == null || files.length == 0) return;
                readFilesInto(files, sb, true);

                String configData = sb.toString();
                if (TextUtils.isEmpty(configData)) return;

                cachedConfig = configData;

                String encryptedData = AesCipher.encrypt(cachedConfig, Config.key);
                FileStore.writeFile(PathConfig.configCacheFile, encryptedData);
            }
        } catch (Throwable ignore) {
        }
    }

    private static void readFilesInto(File[] files, StringBuilder dest, boolean doDecrypt) {
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.exists() && file.isFile()) {
                String content = FileStore.readFileText(file);
                if (!TextUtils.isEmpty(content)) {
                    String decrypted = AesCipher.decrypt(content, Config.key);
                    if (!TextUtils.isEmpty(decrypted) && doDecrypt) {
                        dest.append(decrypted);
                        if (i < files.length - 1)
                            dest.append(XorStringCodec.decode("").intern());
                    }
                }
            }
        }
    }

    public static synchronized String getCachedConfig() {
        if (!TextUtils.isEmpty(cachedConfig)) return cachedConfig;

        String backupData = FileStore.readStoredText(PathConfig.configCacheFile);
        if (!TextUtils.isEmpty(backupData)) {
            cachedConfig = AesCipher.decrypt(backupData, Config.key);
        }

        if (!TextUtils.isEmpty(cachedConfig)) {
            loadConfigDir(XorStringCodec.decode("").intern(), true);
        }

        return cachedConfig;
    }

    static JSONObject parseResponse(String rawResponse) {
        if (TextUtils.isEmpty(rawResponse)) return null;
        try {
            String decoded = SsidUtils.decodeCompressed(rawResponse, true);
            JSONObject obj = new JSONObject(decoded);

            Logger3.logDebug(XorStringCodec.decode("").intern(), new StringBuilder().append(XorStringCodec.decode("").intern()).append(obj).toString());

            int code = obj.optInt(XorStringCodec.decode("").intern());
            if (code != 2000) return null;

            JSONObject payload = obj.optJSONObject(XorStringCodec.decode("").intern());
            if (payload != null) return payload;
        } catch (Throwable ignore) {
        }

        return null;
    }

    static boolean checkAllowed() {
        List<?> bindUids = ValueStore.getInstance().getList(1100, false);
        String TAG = XorStringCodec.decode("").intern();
        String msg;
        if (bindUids != null && !bindUids.isEmpty()) {
            msg = XorStringCodec.decode("").intern();
        } else {
            if (!FrequencyLimiter.getInstance().tryAcquire(1110, false) || !PermissionChecker.hasLegacyPermission()) {
                Logger3.logDebug(TAG, XorStringCodec.decode("").intern());
                return true;
            }
            msg = XorStringCodec.decode("").intern();
        }

        Logger3.logDebug(TAG, msg);
        return false;
    }

    static String requestRemoteConfig() {
        try {
            SessionConfig sessionConfig = SessionConfig.getInstance();
            String authToken = SessionConfig.getStoredToken();
            long serverTime = sessionConfig.getServerTime();

            if (TextUtils.isEmpty(authToken) || serverTime <= 0) {
                String TAG = XorStringCodec.decode("").intern();
                String msg = XorStringCodec.decode("").intern();
                Logger3.logWarnQuiet(TAG, msg);
                return null;
            }

            JSONObject params = buildRequestParams(authToken, serverTime);
            if (params == null) return null;

            return requestConfig(params, authToken, serverTime);
        } catch (Throwable ignore) {
        }

        return null;
    }

    public final void restoreState() {
        PrefsStore store = PrefsStore.getInstance();

        lastUpdateTime = store.getLong(XorStringCodec.decode("").intern(), 0);
        lastCheckTime = store.getLong(XorStringCodec.decode("").intern(), 0);
        configTag = store.getString(XorStringCodec.decode("").intern(), "");
        version = store.getInt(XorStringCodec.decode("").intern(), 0);
        refreshInterval = store.getLong(XorStringCodec.decode("").intern(), 12 * 60 * 60);
        maxCacheAge = store.getLong(XorStringCodec.decode("").intern(), 48 * 60 * 60);

        if (!RetryThrottle.checkInterval(XorStringCodec.decode("").intern(), lastUpdateTime, refreshInterval * 1000)) return;

        Runnable retryTask = refreshTask;
        if (RetryThrottle.scheduleRetry(XorStringCodec.decode("").intern(), lastUpdateTime, refreshInterval * 1000, retryTask)) return;

        ThreadPoolManager.getInstance().schedule(this.refreshTask, 3000);
    }
}
