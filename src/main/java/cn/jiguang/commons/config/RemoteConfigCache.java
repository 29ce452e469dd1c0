/*
 * Fetches a configuration object from a server, signs and encrypts the request, decrypts and
 * parses the reply into a ConfigStore, and builds a default ConfigStore, all as hooks of
 * RefreshableCache. buildParams gathers the session token, server time, app, device and report
 * fields into a JSON body. buildRequest reads the same session values again, checks that they
 * still agree with the token and timestamp inside that body, signs the body with
 * generateSignature, adds headers and encrypts the body with Config.ENCRYPTION_KEY. parse decrypts
 * a reply with that same key, rejects any reply whose code is not 0, and fills switches, durations
 * and limits.
 */
package cn.jiguang.commons.config;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigCache extends RefreshableCache {

    /**
     * These two keys are the entries init puts into the inherited keys list, primary first.
     */
    public static final String PRIMARY_KEY = StringDecoder.decode(new byte[]{});
    public static final String SECONDARY_KEY = StringDecoder.decode(new byte[]{});

    /**
     * Returns the single instance held by SingletonHolder3; the no-argument constructor is
     * private, so this is the public way in.
     */
    public static RemoteConfigCache fetchData() {
        return SingletonHolder3.INSTANCE;
    }

    private RemoteConfigCache() {
        // Hands the parent a name, PathConfig.subDirD and a period of 86400000 ms, which is 24
        // hours.
        super(XorStringCodec.xorTransform("").intern(), PathConfig.subDirD, 86400000L, XorStringCodec.xorTransform("").intern());
    }

    /**
     * The byte argument is ignored; this package-private constructor lets other code in the
     * package create the instance through the private one.
     */
    RemoteConfigCache(byte unused) {
        this();
    }

    // Builds the signed value from the server time, the serial and the request body.
    private static String generateSignature(long serverTime, String serial, String content) {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            // All three inputs must be usable: a server time of 0 or less, an empty serial or an
            // empty body gives a warning and null.
            if (serverTime > 0L && !TextUtils.isEmpty(serial) && !TextUtils.isEmpty(content)) {
                String contentHash = HashUtils.digestStringToHex(content);
                // The signature is the hex digest of the decimal server time, then the serial's
                // hex digest, then the body's hex digest; for time 1700 that is digest("1700" +
                // hex(serial) + hex(body)).
                String signature = HashUtils.digestStringToHex(serverTime + HashUtils.digestStringToHex(serial) + contentHash);
                if (TextUtils.isEmpty(signature)) {
                    Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                    return null;
                }
                // The signed string keeps the server time readable in front of a fixed separator
                // and the signature.
                String raw = serverTime + XorStringCodec.xorTransform("").intern() + signature;
                // Flag 10 is Base64.NO_WRAP (2) plus Base64.URL_SAFE (8), so the output uses - and
                // _ and has no line breaks; getBytes uses the platform default charset.
                return XorStringCodec.xorTransform("").intern() + Base64.encodeToString(raw.getBytes(), 10);
            }
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
            return null;
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            return null;
        }
    }

    @Override
    protected final HttpRequest2 buildRequest(String url, JSONObject params) {
        String headerValue = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        // With no params there is nothing to sign or send, so the parent receives null.
        if (params == null) {
            return null;
        }
        try {
            SessionConfig sc = SessionConfig.getInstance();
            String token = SessionConfig.getStoredToken();
            long serverTime = sc.getServerTime();
            String deviceId = SessionConfig.getStoredDeviceId();
            String serial = SessionConfig.getStoredSerial();

            // A missing token field defaults to an empty string and a missing timestamp to 0; both
            // values go to SessionConfig.matches.
            String clientToken = params.optString(XorStringCodec.xorTransform("").intern(), "");
            long timestamp = params.optLong(XorStringCodec.xorTransform("").intern(), 0);
            // The request is built only if every session value is present and
            // SessionConfig.matches accepts the current token and time together with the values
            // carried in params.
            if (!areParamsValid(token, serverTime, deviceId, serial) ||
                    !SessionConfig.matches(token, serverTime, clientToken, timestamp)) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                return null;
            }

            // The same string is both signed and encrypted as the body, so the signature covers
            // exactly what is sent.
            String key3 = params.toString();
            String signKey = generateSignature(serverTime, serial, key3);
            if (TextUtils.isEmpty(signKey)) {
                return null;
            }

            HttpRequest2 request = new HttpRequest2(url);

            // headerValue is sent under two header names.
            request.addHeader(XorStringCodec.xorTransform("").intern(), headerValue);
            request.addHeader(XorStringCodec.xorTransform("").intern(), headerValue);
            request.addHeader(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());

            request.addHeader(XorStringCodec.xorTransform("").intern(), token);
            request.addHeader(XorStringCodec.xorTransform("").intern(), signKey);

            request.addHeader(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());

            // The server time is also sent as a header, in the form SessionConfig.encodeLong
            // produces.
            request.addHeader(XorStringCodec.xorTransform("").intern(), SessionConfig.encodeLong(serverTime));

            // The body goes through AesCipher with the key that parse also passes to
            // AesCipher.decrypt.
            String encryptedContent = AesCipher.encrypt(key3, Config.ENCRYPTION_KEY);
            request.setBody(encryptedContent);

            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern());
            return request;
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            return null;
        }
    }

    @Override
    protected final boolean isValid(Object newValue) {
        // The cast comes before the null check, so a non-null value that is not a ConfigStore
        // throws ClassCastException instead of returning false.
        return (ConfigStore) newValue != null;
    }

    @Override
    protected final Object parse(String response) {
        String enabledValue = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        // A null or empty response yields null without trying to decrypt it.
        if (TextUtils.isEmpty(response)) {
            Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
            return null;
        }
        try {
            // A failure in decryption or in JSON parsing falls through to the catch blocks, and
            // the result is null.
            String decrypted = AesCipher.decrypt(response, Config.ENCRYPTION_KEY);
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern());
            JSONObject json = new JSONObject(decrypted);
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + json);

            // A missing code field defaults to -1, so it is rejected like any other nonzero code.
            int code = json.optInt(XorStringCodec.xorTransform("").intern(), -1);
            if (code != 0) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern() + code);
                return null;
            }

            ConfigStore config = new ConfigStore();
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern());

            // A missing whitelist or blacklist is stored as an empty string.
            config.setWhitelist(json.optString(XorStringCodec.xorTransform("").intern(), ""));
            config.setBlacklist(json.optString(XorStringCodec.xorTransform("").intern(), ""));

            String switchStr = json.optString(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            String lastSeparator = XorStringCodec.xorTransform("").intern();
            String separator = XorStringCodec.xorTransform("").intern();
            String delimiter = XorStringCodec.xorTransform("").intern();
            // String.split treats the delimiter as a regex and drops trailing empty fields; with
            // fewer than three parts the three switches are left unset, and parts after the third
            // are ignored. Each flag is true only when its part equals enabledValue exactly, so
            // parts [enabledValue, other, enabledValue] give true, false, true.
            if (!TextUtils.isEmpty(switchStr)) {
                String[] parts = switchStr.split(delimiter);
                if (parts.length >= 3) {
                    boolean isX = parts[0].equals(enabledValue);
                    boolean isY = parts[1].equals(enabledValue);
                    boolean isZ = parts[2].equals(enabledValue);

                    config.setSwitch(XorStringCodec.xorTransform("").intern(), isX);
                    config.setSwitch(XorStringCodec.xorTransform("").intern(), isY);
                    config.setSwitch(XorStringCodec.xorTransform("").intern(), isZ);

                    Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + isX + separator + isY + lastSeparator + isZ);
                }
            }

            // The server sends seconds and the config stores milliseconds; the default of 3600 s
            // becomes 3600000 ms, the same number fetchValue uses.
            long neDur = json.optLong(XorStringCodec.xorTransform("").intern(), 3600);
            config.setDuration(XorStringCodec.xorTransform("").intern(), neDur * 1000);
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + neDur + XorStringCodec.xorTransform("").intern());

            String sesStr = json.optString(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            if (!TextUtils.isEmpty(sesStr)) {
                // The same split and three-part rule applies; a part that is not a number makes
                // Long.parseLong throw, which the Throwable branch turns into null for the whole
                // reply rather than a partial config. Parts "30", "60", "90" become 30000, 60000
                // and 90000 ms.
                String[] parts = sesStr.split(delimiter);
                if (parts.length >= 3) {
                    long durP = Long.parseLong(parts[0]);
                    long durQ = Long.parseLong(parts[1]);
                    long durR = Long.parseLong(parts[2]);

                    config.setDuration(XorStringCodec.xorTransform("").intern(), durP * 1000);
                    config.setDuration(XorStringCodec.xorTransform("").intern(), durQ * 1000);
                    config.setDuration(XorStringCodec.xorTransform("").intern(), durR * 1000);

                    Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + durP + separator + durQ + lastSeparator + durR);
                }
            }

            // The limits are stored without scaling; the defaults -90, 20 and 30 match the limits
            // in fetchValue.
            int limE = json.optInt(XorStringCodec.xorTransform("").intern(), -90);
            int limF = json.optInt(XorStringCodec.xorTransform("").intern(), 20);
            int limG = json.optInt(XorStringCodec.xorTransform("").intern(), 30);
            config.setLimit(XorStringCodec.xorTransform("").intern(), limE);
            config.setLimit(XorStringCodec.xorTransform("").intern(), limF);
            config.setLimit(XorStringCodec.xorTransform("").intern(), limG);
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + limE + XorStringCodec.xorTransform("").intern() + limF + XorStringCodec.xorTransform("").intern() + limG);

            // A default of 240 s becomes 240000 ms; the count defaults to 800 and is stored as is.
            long flushDur = json.optLong(XorStringCodec.xorTransform("").intern(), 240);
            int flushCount = json.optInt(XorStringCodec.xorTransform("").intern(), 800);

            config.setDuration(XorStringCodec.xorTransform("").intern(), flushDur * 1000);
            config.setLimit(XorStringCodec.xorTransform("").intern(), flushCount);

            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern() + flushDur + XorStringCodec.xorTransform("").intern() + flushCount);
            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern());
            return config;
        } catch (JSONException e) {
            Logger3.logErrorQuiet(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
            return null;
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            return null;
        }
    }

    @Override
    protected final JSONObject buildParams() {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            SessionConfig sc = SessionConfig.getInstance();
            String token = SessionConfig.getStoredToken();
            long serverTime = sc.getServerTime();
            String deviceId = SessionConfig.getStoredDeviceId();
            String serial = SessionConfig.getStoredSerial();

            // Uses the same check as buildRequest; if any session value is missing, no body is
            // built.
            if (!areParamsValid(token, serverTime, deviceId, serial)) {
                Logger3.logWarnQuiet(tag, XorStringCodec.xorTransform("").intern());
                return null;
            }

            JSONObject json = new JSONObject();
            // buildRequest later reads a token and a timestamp back out of this object and passes
            // them to SessionConfig.matches.
            json.put(XorStringCodec.xorTransform("").intern(), token);
            json.put(XorStringCodec.xorTransform("").intern(), serverTime);
            json.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());

            // Stores the boolean that ReportRules returns for id 1502.
            json.put(XorStringCodec.xorTransform("").intern(), ReportRules.getInstance().isEnabled(1502));
            String nameS = ValueStore.getInstance().getString(1019, true);
            json.put(XorStringCodec.xorTransform("").intern(), nameS);

            String appKeyA = ValueStore.getInstance().getString(1011, false);
            json.put(XorStringCodec.xorTransform("").intern(), appKeyA);

            String pkgB = ValueStore.getInstance().getString(1013, false);
            json.put(XorStringCodec.xorTransform("").intern(), pkgB);

            json.put(XorStringCodec.xorTransform("").intern(), Build.VERSION.SDK_INT);

            // This is the device's wall-clock time in milliseconds, separate from the serverTime
            // stored above.
            json.put(XorStringCodec.xorTransform("").intern(), System.currentTimeMillis());

            json.put(XorStringCodec.xorTransform("").intern(), 0);
            json.put(XorStringCodec.xorTransform("").intern(), SessionConfig.getStoredRegId());

            Logger3.logDebug(tag, XorStringCodec.xorTransform("").intern());
            return json;
        } catch (Throwable t) {
            Logger3.logErrorQuiet(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
            return null;
        }
    }

    @Override
    protected final void init() {
        // Clearing first keeps repeated calls from adding the keys twice.
        keys.clear();
        keys.add(PRIMARY_KEY);
        keys.add(SECONDARY_KEY);
    }

    @Override
    protected final Object fetchValue() {
        // Builds a new default on each call: three switches on, four durations in milliseconds
        // (3600000 is one hour, 240000 is 240 s, and 800000 is set twice), and four limits.
        ConfigStore config = new ConfigStore();
        config.setSwitch(XorStringCodec.xorTransform("").intern(), true);
        config.setSwitch(XorStringCodec.xorTransform("").intern(), true);
        config.setSwitch(XorStringCodec.xorTransform("").intern(), true);
        config.setDuration(XorStringCodec.xorTransform("").intern(), 3600000L);
        config.setDuration(XorStringCodec.xorTransform("").intern(), 240000L);
        config.setDuration(XorStringCodec.xorTransform("").intern(), 800000L);
        config.setDuration(XorStringCodec.xorTransform("").intern(), 800000L);
        config.setLimit(XorStringCodec.xorTransform("").intern(), -90);
        config.setLimit(XorStringCodec.xorTransform("").intern(), 20);
        config.setLimit(XorStringCodec.xorTransform("").intern(), 30);
        config.setLimit(XorStringCodec.xorTransform("").intern(), 800);
        return config;
    }

    /**
     * All four values must be present, and the server time must be strictly positive.
     */
    private static boolean areParamsValid(String token, long serverTime, String deviceId, String serial) {
        return !TextUtils.isEmpty(token) &&
                serverTime > 0 &&
                !TextUtils.isEmpty(deviceId) &&
                !TextUtils.isEmpty(serial);
    }
}
