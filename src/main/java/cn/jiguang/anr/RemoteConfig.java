/*
 * Fetches a remote JSON configuration at most about once a day, stores its flags and limits in
 * PrefsStore, and starts or stops the ANR monitor from those stored flags. start either calls
 * syncConfig when the last-sync time in settingLong26 is more than a day old, or restores the
 * cached enabled flag and calls runStartup directly. syncConfig either hands off to RetryScheduler
 * or submits a background task that calls fetchConfig. fetchConfig tries each URL in urlList with
 * an encrypted, signed POST built by buildRequest and returns the first decrypted JSON reply. The
 * static flags enabled, fetchDone and checked are shared by all these calls, and fetchDone decides
 * whether a fetched result is applied.
 */
package cn.jiguang.anr;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.collect.CollectController;
import cn.jiguang.appinfo2.AppInfo;
import cn.jiguang.appinfo2.RetryScheduler;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.control3.Logger2;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.cache3.RequestSender;
import cn.jiguang.probe.SessionManager;
import cn.jiguang.cache.CacheManager;
import cn.jiguang.report.ReportManager;
import cn.jiguang.cache.StatReporter;
import cn.jiguang.cache.TrafficManager;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.HashUtils;
import cn.jiguang.util.NetworkUtils;
import cn.jiguang.util.StringDecoder;
import cn.jiguang.worker.Task;
import cn.jiguang.worker.TaskRunner;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * This class handles the remote configuration settings for the application.
 * It includes methods to start the configuration, check if it's enabled, and fetch the configuration from remote servers.
 */
public class RemoteConfig {

    /**
     * Primary endpoint, placed first in urlList by the static block, though fetchConfig may
     * reorder the list before each fetch.
     */
    private static final String CONFIG_URL = StringDecoder.decode(new byte[] {});
    private static final String BACKUP_CONFIG_URL = StringDecoder.decode(new byte[] {});
    /**
     * In-memory copy of boolOption05, written by start, by the first isEnabled call and by
     * syncConfig after a successful fetch.
     */
    private static AtomicBoolean enabled = new AtomicBoolean(false);
    /**
     * Set false when fetchConfig begins and true in its finally block; the background task in
     * syncConfig applies results only while it reads true.
     */
    private static AtomicBoolean fetchDone = new AtomicBoolean(false);
    /**
     * Used with compareAndSet so that isEnabled reads PrefsStore at most once per process, on its
     * first call.
     */
    private static AtomicBoolean checked = new AtomicBoolean(false);
    /**
     * The order of this list is the order in which fetchConfig tries endpoints; it is a shared
     * static list that swapPreferredFirst may rearrange in place.
     */
    private static LinkedList<String> urlList = new LinkedList<>();
    /**
     * Passed as the third argument to both CryptoUtil.aesProcess and CryptoUtil.decryptFromBase64,
     * together with the per-request cipher string.
     */
    public static final String cipherKey = StringDecoder.decode(new byte[] {});
    /**
     * Used only by decrypt, while hmacAlgorithm names both the Mac instance and the SecretKeySpec
     * in hmac.
     */
    public static final String decryptKey;
    public static final String hmacAlgorithm;

    static {
        // Runs once at class load, leaving the primary URL before the backup URL.
        urlList.clear();
        urlList.add(CONFIG_URL);
        urlList.add(BACKUP_CONFIG_URL);
        decryptKey = StringDecoder.decode(new byte[] {});
        hmacAlgorithm = StringDecoder.decode(new byte[] {});
    }

    /**
     * Passes the given string through CryptoUtil.rsaEncryptToBase64 with decryptKey and returns the result.
     * If an error occurs, it logs the error and returns null.
     */
    public static String decrypt(String encryptedData) {
        // Stays null when any Throwable is caught; buildRequest treats that null as failure and
        // abandons the request.
        String decryptedResult = null;
        try {
            decryptedResult = CryptoUtil.rsaEncryptToBase64(encryptedData, decryptKey, CryptoUtil.rsaTransform);
        } catch (Throwable e) {
            String errorMessage = XorStringCodec._se_v1("").intern() + e;
            Logger2.error(XorStringCodec._se_v1("").intern(), errorMessage);
        }
        return decryptedResult;
    }

    /**
     * This function takes a key and a message as input, and returns the MAC of the message using the key,
     * computed with hmacAlgorithm and written as lowercase hex.
     * If an error occurs during the hashing process, it logs the error and returns an empty string.
     */
    public static String hmac(String key, String message) {
        String hmacResult;
        try {
            String algorithmSpec = hmacAlgorithm;
            Mac mac = Mac.getInstance(algorithmSpec);
            // The UTF-8 bytes of the key string are used directly as the secret, with no further
            // derivation.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithmSpec);
            mac.init(keySpec);
            byte[] hashBytes = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            hmacResult = HashUtils.digestBytesToHex(hashBytes).toLowerCase();
            return hmacResult;
        } catch (Throwable e) {
            String errorMessage = XorStringCodec._se_v1("").intern() + e;
            Logger2.error(XorStringCodec._se_v1("").intern(), errorMessage);
        }
        return "";
    }

    /**
     * Called at startup and by resetSync. When the stored sync time is expired, runStartup is left
     * to the background sync; otherwise it runs now with the cached flag.
     */
    public static void start(final Context context) {
        if (isExpired(context)) {
            // firstSync is true only on this path; the retry Runnable in syncConfig passes false.
            syncConfig(context, true);
        } else {
            enabled.set(PrefsStore.get(context, Setting.boolOption05()));
            runStartup(context);
            CacheManager.getInstance().initialize(context);
        }
        // These two calls run on both branches, whether or not a sync was started.
        ReportManager.getInstance().init(context);
        TrafficManager.getInstance().loadConfig(true);
    }

    public static boolean isEnabled() {
        // Only the first caller reads PrefsStore. If AppContext.get() is null at that moment, the
        // flag stays set anyway, and later calls return whatever start or syncConfig stored in
        // enabled.
        if (checked.compareAndSet(false, true)) {
            Context context = AppContext.get();
            if (context != null) {
                boolean enabledValue = PrefsStore.get(context, Setting.boolOption05()).booleanValue();
                enabled.set(enabledValue);
                String statusMessage = XorStringCodec._se_v1("").intern() + enabledValue;
                Logger2.debug(XorStringCodec._se_v1("").intern(), statusMessage);
            }
        }
        return enabled.get();
    }

    /**
     * Fills in timeouts, flags, body and headers on the request. It returns false only when
     * decrypt yields null; crypto and encoding errors are thrown to fetchConfig's catch block.
     */
    private static boolean buildRequest(HttpRequest request, Context context, byte[] plainText, String cipher)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Both connect and read timeouts are 30,000 ms.
        request.setConnectTimeout(30 * 1000);
        request.setReadTimeout(30 * 1000);
        request.setDoOutPut(true);
        request.setDoInPut(true);
        request.setUseCaches(false);
        request.setHaveRspData(true);
        request.setRspDatazip(true);
        request.setNeedErrorInput(true);
        // The body is the AES output of plainText under the per-request cipher and cipherKey,
        // Base64-encoded with NO_WRAP so it holds no line breaks.
        String cipherText = Base64.encodeToString(CryptoUtil.aesProcess(plainText, cipher, cipherKey, true), Base64.NO_WRAP);
        request.setBody(cipherText);
        // The Base64 text is ASCII, so its character count equals its byte count when used as a
        // length header.
        String contentLength = String.valueOf(cipherText.length());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), contentLength);
        request.setNeedRetryIfHttpsFailed(true);
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        String signedHeaderKey = XorStringCodec._se_v1("").intern();
        String signedHeaderValue = XorStringCodec._se_v1("").intern();
        request.setRequestProperty(signedHeaderKey, signedHeaderValue);
        // Captured once because the same timestamp goes into a header, into the HMAC key and into
        // the signed message; the three must match.
        String timestamp = "" + System.currentTimeMillis();
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), timestamp);
        String deviceInfo = AnalyticsHelper.getDeviceInfo(context);
        // The same cipher string that encrypted the body is run through decrypt and carried in the
        // credentials header.
        String rsaCipher = decrypt(cipher);
        if (rsaCipher == null) {
            Logger2.debug("", "");
            return false;
        }
        // Joins device info and the transformed cipher with a separator; the no-argument getBytes
        // below uses the platform default charset.
        String id = deviceInfo + XorStringCodec._se_v1("").intern() + rsaCipher;
        String credentials = XorStringCodec._se_v1("").intern() + Base64.encodeToString(id.getBytes(), Base64.NO_WRAP);
        // This credentials string also starts the signed message in the next statement, whose HMAC
        // key is the hex digest of deviceInfo followed by timestamp.
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), credentials);
        // Signature over the credentials, timestamp, signed header value and body
        request.setRequestProperty("", hmac(HashUtils.digestCharsToHex(deviceInfo + timestamp), credentials + timestamp + signedHeaderValue + cipherText));
        return true;
    }

    /**
     * Always returns null.
     */
    public static Integer getStatus() {
        return null;
    }

    /**
     * Either defers to RetryScheduler or fetches on a TaskRunner worker, then persists each config
     * value and runs runStartup.
     */
    private static void syncConfig(final Context context, final boolean firstSync) {
        long currentTimeMillis = System.currentTimeMillis();
        long lastSyncTime = PrefsStore.get(context, Setting.settingLong26());
        // One day is 86,400,000 ms, the same interval isExpired uses.
        long intervalMillis = 24 * 60 * 60 * 1000;

        // When RetryScheduler runs this Runnable, it re-enters syncConfig with firstSync set to
        // false.
        Runnable retryTask = new Runnable() {
            @Override
            public void run() {
                final String LOG_TAG = XorStringCodec._se_v1("").intern();
                final String LOG_MSG = XorStringCodec._se_v1("").intern();
                Logger2.debug(LOG_TAG, LOG_MSG);
                syncConfig(context, false);
            }
        };

        final String TAG = XorStringCodec._se_v1("").intern();
        boolean canSchedule = RetryScheduler.scheduleRetry(context, firstSync, currentTimeMillis, lastSyncTime, intervalMillis, TAG, retryTask);

        // When scheduleRetry returns true, nothing is fetched now and the work is left to the
        // scheduled retry.
        if (canSchedule) {
            return;
        }

        TaskRunner.submit("", new Task() {
            @Override
            public void execute() {
                JSONObject config = fetchConfig(context);
                // fetchConfig's finally sets fetchDone true on every return path, so this is false
                // only if another fetchConfig call has reset it meanwhile; then neither the
                // settings nor runStartup are applied.
                if (fetchDone.get()) {
                    // A null config, from no network, a missing app key or a failed request,
                    // leaves every stored value unchanged, including the sync time, so the next
                    // start finds it still expired.
                    if (config != null) {
                        // Writing the sync time first means isExpired sees the fresh time even if
                        // a later put or optBoolean call throws.
                        PrefsStore.put(context, new Setting[]{Setting.settingLong26().setValue(Long.valueOf(System.currentTimeMillis()))});
                        String enabledKey = XorStringCodec._se_v1("").intern();
                        PrefsStore.put(context, new Setting[]{Setting.boolOption05().setValue(Boolean.valueOf(config.optBoolean(enabledKey, false)))});
                        // Mirrors the value just persisted, so isEnabled returns it without a new
                        // read.
                        enabled.set(config.optBoolean(enabledKey, false));
                        CacheManager.getInstance().setEnabled(context, config.optBoolean(XorStringCodec._se_v1("").intern(), true));
                        boolean fallbackOption16 = config.optBoolean(XorStringCodec._se_v1("").intern(), false);
                        // The second key wins when present; otherwise the first key's value is
                        // used, and false when both are absent.
                        boolean option16 = config.optBoolean(XorStringCodec._se_v1("").intern(), fallbackOption16);
                        PrefsStore.put(context, new Setting[]{Setting.boolOption16().setValue(Boolean.valueOf(option16))});
                        SessionManager.setServiceEnabled(context, config.optBoolean(XorStringCodec._se_v1("").intern(), true));
                        SessionManager.setReportStatus(context, config.optBoolean(XorStringCodec._se_v1("").intern(), false));
                        PrefsStore.put(context, new Setting[]{Setting.boolOption08().setValue(Boolean.valueOf(config.optBoolean(XorStringCodec._se_v1("").intern(), false)))});
                        PrefsStore.put(context, new Setting[]{Setting.boolOption09().setValue(Boolean.valueOf(config.optBoolean(XorStringCodec._se_v1("").intern(), false)))});
                        PrefsStore.put(context, new Setting[]{Setting.boolOption17().setValue(Boolean.valueOf(config.optBoolean(XorStringCodec._se_v1("").intern(), true)))});
                        PrefsStore.put(context, new Setting[]{Setting.boolOption18().setValue(Boolean.valueOf(config.optBoolean(XorStringCodec._se_v1("").intern(), true)))});
                        PrefsStore.put(context, new Setting[]{Setting.boolOption19().setValue(Boolean.valueOf(config.optBoolean(XorStringCodec._se_v1("").intern(), true)))});
                        PrefsStore.put(context, new Setting[]{Setting.boolOption20().setValue(Boolean.valueOf(config.optBoolean(XorStringCodec._se_v1("").intern(), false)))});
                        PrefsStore.put(context, new Setting[]{Setting.boolOption21().setValue(Boolean.valueOf(config.optBoolean(XorStringCodec._se_v1("").intern(), false)))});
                        boolean boolOption03 = config.optBoolean(XorStringCodec._se_v1("").intern(), false);
                        CollectController.getInstance().setEnabled(boolOption03);
                        PrefsStore.put(context, new Setting[]{Setting.boolOption03().setValue(Boolean.valueOf(boolOption03))});
                        // optLong returns 0 for an absent key, so a missing count is stored as 0;
                        // only negative values, such as -1, are replaced by
                        // TrafficManager.maxCount.
                        long maxRequests = config.optLong(XorStringCodec._se_v1("").intern());
                        if (maxRequests < 0) {
                            maxRequests = TrafficManager.maxCount;
                        }
                        PrefsStore.put(context, new Setting[]{Setting.settingLongFromConstantA().setValue(Long.valueOf(maxRequests))});
                        long maxSecondaryRequests = config.optLong(XorStringCodec._se_v1("").intern());
                        if (maxSecondaryRequests < 0) {
                            maxSecondaryRequests = TrafficManager.maxSecondaryCount;
                        }
                        PrefsStore.put(context, new Setting[]{Setting.settingLongFromConstantC().setValue(Long.valueOf(maxSecondaryRequests))});
                        long maxTrafficMB = config.optLong(XorStringCodec._se_v1("").intern());
                        final long MB = 1024 * 1024;
                        // Unlike the counts, byte limits fall back to the TrafficManager default
                        // for any value up to 0; a value of 5 becomes 5 × 1,048,576 = 5,242,880
                        // bytes.
                        long maxBytes = (maxTrafficMB > 0) ? (MB * maxTrafficMB) : TrafficManager.maxBytes;
                        long maxSecondaryMB = config.optLong(XorStringCodec._se_v1("").intern());
                        long maxSecondaryBytes = (maxSecondaryMB > 0) ? (MB * maxSecondaryMB) : TrafficManager.maxSecondaryBytes;
                        PrefsStore.put(context, new Setting[]{Setting.settingLongFromConstantB().setValue(Long.valueOf(maxBytes))});
                        PrefsStore.put(context, new Setting[]{Setting.settingLongFromConstantD().setValue(Long.valueOf(maxSecondaryBytes))});
                    }
                    // Runs after every completed fetch, even a null one, using whatever flags are
                    // stored.
                    runStartup(context);
                    StatReporter.handleBundle(context, new Bundle());
                }
            }
        });
    }

    /**
     * A null context falls back to AppContext.get(); if that is also null the result is false. The
     * value read is the boolOption08 that syncConfig writes.
     */
    public static boolean isSdkEnabled(Context context) {
        if (context == null) {
            context = AppContext.get();
        }
        if (context == null) {
            return false;
        }
        boolean booleanValue = PrefsStore.get(context, Setting.boolOption08()).booleanValue();
        final String LOG_TAG = XorStringCodec._se_v1("").intern();
        final String LOG_PREFIX = XorStringCodec._se_v1("").intern();
        String status = LOG_PREFIX + booleanValue;
        Logger2.debug(LOG_TAG, status);

        return booleanValue;
    }

    /**
     * Same fallback as isSdkEnabled, but reads boolOption09.
     */
    public static boolean isReportEnabled(Context context) {
        if (context == null) {
            context = AppContext.get();
        }
        if (context == null) {
            return false;
        }
        boolean booleanValue = PrefsStore.get(context, Setting.boolOption09()).booleanValue();
        final String LOG_TAG = XorStringCodec._se_v1("").intern();
        String LOG_PREFIX = XorStringCodec._se_v1("").intern();
        String status = LOG_PREFIX + booleanValue;
        Logger2.debug(LOG_TAG, status);

        return booleanValue;
    }

    /**
     * Posts an encrypted request to each URL in urlList in turn and returns the first decrypted
     * data object, or null. It returns null early for no network, a missing app key, an encoding
     * failure or a failed buildRequest, without trying the remaining URLs.
     */
    public static JSONObject fetchConfig(Context context) {
        final String kStatusKey = XorStringCodec._se_v1("").intern();
        final String kJsonType = XorStringCodec._se_v1("").intern();
        final String kEncoding = XorStringCodec._se_v1("").intern();
        final String kLogTag = XorStringCodec._se_v1("").intern();

        // Reset here and restored in finally, so the flag is false only while a fetch is running.
        fetchDone.set(false);

        try {
            if (!NetworkUtils.isNetworkAvailable()) {
                return null;
            }

            String appKey = AppInfo.getAppKey(context);
            if (TextUtils.isEmpty(appKey)) {
                Logger2.warn(kLogTag, "");
                return null;
            }

            // May reorder the shared urlList in place before the loop reads it.
            HashUtils.swapPreferredFirst(context, urlList);

            // A fresh request body is built for each URL. The loop goes on to the next URL only
            // when the status is not 200, the body or data field is empty, or the status key is
            // missing or non-zero.
            for (String requestUrl : urlList) {
                JSONObject requestJson = new JSONObject();
                requestJson.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                requestJson.put(XorStringCodec._se_v1("").intern(), appKey);
                requestJson.put(XorStringCodec._se_v1("").intern(), PushServiceManager.currentProcess);
                requestJson.put(XorStringCodec._se_v1("").intern(), Integer.toString(Build.VERSION.SDK_INT));
                String carrierIdentifier = AppUtils.getInstance().getCarrierIdentifier(context);
                String carrierKey = XorStringCodec._se_v1("").intern();
                requestJson.put(carrierKey, (TextUtils.isEmpty(carrierIdentifier) ? "" : carrierIdentifier));

                String jsonString = requestJson.toString();
                Logger2.debug(kLogTag, XorStringCodec._se_v1("").intern() + requestUrl + XorStringCodec._se_v1("").intern() + jsonString);

                byte[] payload;
                try {
                    // An unsupported encoding returns null at once instead of trying the next URL.
                    payload = jsonString.getBytes(kEncoding);
                } catch (Throwable e) {
                    Logger2.error(kLogTag, XorStringCodec._se_v1("").intern() + e.getMessage());
                    return null;
                }

                HttpRequest request = new HttpRequest(requestUrl);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), kJsonType);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), kJsonType);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), appKey);
                RequestSender.addUidHeader(request, context);
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), kEncoding);

                // A 16-character key from a random id; it encrypts the request and also decrypts
                // the reply at the decryptFromBase64 call. If encodeNumber returns fewer than 16
                // characters, substring throws and the outer catch returns null.
                String cipher = CryptoUtil.encodeNumber(CryptoUtil.nextRandomId()).substring(0, 16);
                // False only when decrypt failed, and then the backup URL is not tried.
                if (!buildRequest(request, context, payload, cipher)) {
                    Logger2.debug(kLogTag, "");
                    return null;
                }

                HttpResponse response = HttpUtils.httpPost(context, request);
                final int okStatus = 200;
                int status = response.getResponseCode();
                Logger2.debug(kLogTag, XorStringCodec._se_v1("").intern() + status);

                String responseText = response.getResponseBody();
                Logger2.debug(kLogTag, XorStringCodec._se_v1("").intern() + responseText);

                if (status == okStatus && !TextUtils.isEmpty(responseText)) {
                    JSONObject responseJson = new JSONObject(responseText);
                    String dataString = responseJson.optString(XorStringCodec._se_v1("").intern(), null);

                    // Success requires the status key to be present and its integer value to be 0.
                    boolean statusOk = responseJson.has(kStatusKey) && (responseJson.getInt(kStatusKey) == 0);
                    if (statusOk && !TextUtils.isEmpty(dataString)) {
                        // Decrypted with the same cipher and cipherKey that encrypted this
                        // request.
                        byte[] decrypted = CryptoUtil.decryptFromBase64(dataString, cipher, cipherKey);
                        String decryptedString = new String(decrypted, kEncoding);
                        Logger2.debug(kLogTag, XorStringCodec._se_v1("").intern() + decryptedString);
                        return new JSONObject(decryptedString);
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception, including malformed JSON or a failed HTTP call, ends the loop and
            // skips the remaining URLs.
            Logger2.warn(kLogTag, XorStringCodec._se_v1("").intern() + e.getMessage());
        } finally {
            fetchDone.set(true);
        }

        // Reached when every URL was tried without success and without an exception.
        return null;
    }

    // Worker Methods

    private static void runStartup(Context context) {
        // Nothing is started unless the enabled flag is set; when it is, the stored boolOption08
        // flag chooses between starting and stopping the ANR monitor.
        if (isEnabled()) {
            ReportDispatcher.getInstance().start(context);
            if (isSdkEnabled(context)) {
                AnrMonitor.start2(context);
            } else {
                runTask();
            }
        }
        // finish is called on every path, including when start was not.
        ReportDispatcher.getInstance().finish();
    }

    /**
     * Stops the ANR monitor and swallows any Throwable, so runStartup still reaches finish.
     */
    private static void runTask() {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String TASK_KEY = XorStringCodec._se_v1("").intern();
        try {
            AnrMonitor.stop();
        } catch (Throwable e) {
            Logger2.warn(TAG, TASK_KEY + e.getMessage());
        }
    }

    public static void resetSync(Context context) {
        final String TAG = XorStringCodec._se_v1("").intern();
        // A null context only logs and returns, so start is not called.
        if (context == null) {
            String nullContext = "";
            if(context == null){
                nullContext = "";
            }
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern().concat(nullContext));
            return;
        }
        // Writing 0 makes the next isExpired see a difference larger than a day, which forces
        // start to sync; when the time is already expired, start syncs anyway.
        if (!isExpired(context)) {
            PrefsStore.put(context, new Setting[]{Setting.settingLong26().setValue(Long.valueOf(0L))});
            Logger2.debug(TAG, XorStringCodec._se_v1("").intern());
        }
        RemoteConfig.start(context);
    }

    /**
     * A null context counts as not expired, so start would take the cached-flag branch.
     */
    private static boolean isExpired(Context context) {
        final String TAG = XorStringCodec._se_v1("").intern();
        if (context == null) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
            return false;
        }
        long currentTime = System.currentTimeMillis();
        long lastReportTime = PrefsStore.get(context, Setting.settingLong26());
        Logger2.debug(TAG, XorStringCodec._se_v1("").intern() + currentTime + XorStringCodec._se_v1("").intern() + lastReportTime);
        // Strictly greater than 86,400,000 ms; a stored 0 always counts as expired, while a clock
        // set behind the stored time gives a negative difference and so counts as not expired.
        return currentTime - lastReportTime > 24 * 60 * 60 * 1000;
    }
}
