/*
 * Holds the connection host settings. Each host getter returns a non-empty test value when
 * JCoreManager reports a test environment, then a value saved in PrefsStore where one exists, and
 * otherwise a built-in default. applyJsonConfig writes the primary and secondary hosts from a JSON
 * string into PrefsStore, and getPrimaryHost and getSecondaryHost later read them back. The proxy
 * fields are shared mutable state: ConnectTask reads them on every connection attempt.
 */
package cn.jiguang.config;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.control3.Logger2;
import cn.jiguang.util.StringDecoder;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class JConfig {

    // 主默认地址1
    public static final String mainHostOne =
            StringDecoder.decode(new byte[] {});
    // 主默认地址2
    public static final String mainHostTwo =
            StringDecoder.decode(new byte[] {});
    // 主默认地址3
    public static final String mainHostThree =
            StringDecoder.decode(new byte[] {});
    // 主默认地址4
    public static final String mainHostFour =
            StringDecoder.decode(new byte[] {});
    /**
     * Backup host constants. The static block uses them only as keys of backupHostPorts.
     */
    public static final String backupHostOne =
            StringDecoder.decode(new byte[] {});
    public static final String backupHostTwo =
            StringDecoder.decode(new byte[] {});
    public static final String backupHostThree =
            StringDecoder.decode(new byte[] {});
    public static final String backupHostFour =
            StringDecoder.decode(new byte[] {});
    /**
     * Defaults returned when no test override applies and, for the primary and secondary hosts,
     * nothing is stored in PrefsStore.
     */
    public static final String defaultPrimaryHost =
            StringDecoder.decode(new byte[] {});
    public static final String defaultSecondaryHost =
            StringDecoder.decode(new byte[] {});
    public static final String defaultTertiaryHost =
            StringDecoder.decode(new byte[] {});
    // 主用host
    private static final LinkedHashMap<String, Integer> mainHostPorts = new LinkedHashMap<>();
    // 备用host
    private static final LinkedHashMap<String, Integer> backupHostPorts = new LinkedHashMap<>();
    /**
     * The getters return the test maps only in a test environment and only when the map is
     * non-empty. Otherwise they return the production maps.
     */
    private static final LinkedHashMap<String, Integer> testMainHostPorts = new LinkedHashMap<>();
    // 备用host测试环境
    private static final LinkedHashMap<String, Integer> testBackupHostPorts = new LinkedHashMap<>();
    public static String sLastHost;
    public static int sConnectTimeout;
    // 主用host
    private static String testPrimaryHost = "";
    // 备用host
    private static String testSecondaryHost = "";
    // 三级host
    private static String testTertiaryHost = "";
    // 四级host
    private static String testExtraHost = "";
    /**
     * When proxyHost is non-empty, ConnectTask replaces each endpoint's host and address with it.
     * When proxyPort is above zero, it replaces the port.
     */
    public static String proxyHost;
    public static int proxyPort;

    static {
        // All eight hosts are mapped to the same port, 19000.
        Integer secondaryPort = 19000;

        // A LinkedHashMap keeps insertion order. If two constants are equal strings, the later put
        // only replaces the value, so the map can hold fewer than four entries.
        mainHostPorts.put(mainHostOne, secondaryPort);
        mainHostPorts.put(mainHostTwo, secondaryPort);
        mainHostPorts.put(mainHostThree, secondaryPort);
        mainHostPorts.put(mainHostFour, secondaryPort);

        // Any exception here is swallowed, so class initialisation goes on with backupHostPorts
        // possibly only partly filled.
        try {
            backupHostPorts.put(backupHostOne, secondaryPort);
            backupHostPorts.put(backupHostTwo, secondaryPort);
            backupHostPorts.put(backupHostThree, secondaryPort);
            backupHostPorts.put(backupHostFour, secondaryPort);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Precedence is a non-empty test host in a test environment, then a non-empty stored setting,
     * then defaultPrimaryHost. An empty stored string counts as unset.
     */
    public static String getPrimaryHost(Context context) {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testPrimaryHost)) {
            return testPrimaryHost;
        }

        String primaryHost = PrefsStore.get(context, Setting.primaryHostOption());
        return !TextUtils.isEmpty(primaryHost) ? primaryHost : defaultPrimaryHost;
    }

    /**
     * Returns the shared map itself, so a caller that changes it changes the config for everyone.
     */
    public static LinkedHashMap<String, Integer> getMainHostPorts() {
        return JCoreManager.isTestEnv() && !testMainHostPorts.isEmpty() ? testMainHostPorts : mainHostPorts;
    }

    /**
     * A null or empty json only logs a warning. Each key is stored only when its value is
     * non-empty, so a missing key keeps the value stored earlier.
     */
    public static void applyJsonConfig(Context context, String json) {
        String primaryLabel = XorStringCodec._se_v1("").intern();
        String secondaryLabel = XorStringCodec._se_v1("").intern();
        String primaryConfig;
        String secondaryConfig;
        String tag = XorStringCodec._se_v1("").intern();
        if (TextUtils.isEmpty(json)) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern());
            return;
        }

        Logger2.debug(tag, XorStringCodec._se_v1("").intern() + json);
        try {
            // Malformed JSON throws here and is swallowed below, leaving both settings unchanged.
            JSONObject root = new JSONObject(json);

            secondaryConfig = root.optString(XorStringCodec._se_v1("").intern());
            Logger2.debug(tag, secondaryLabel + secondaryConfig);
            if (!TextUtils.isEmpty(secondaryConfig)) {
                // The secondary host is saved before the primary host is read. If a later step
                // throws, only the secondary value has been applied.
                PrefsStore.put(context,
                        new Setting[] {Setting.secondaryHostOption().setValue(secondaryConfig)});
            }

            primaryConfig = root.optString(XorStringCodec._se_v1("").intern());
            Logger2.debug(tag, primaryLabel + primaryConfig);
            if (!TextUtils.isEmpty(primaryConfig)) {
                PrefsStore.put(context,
                        new Setting[] {Setting.primaryHostOption().setValue(primaryConfig)});
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same precedence as getPrimaryHost, but falls back to defaultSecondaryHost.
     */
    public static String getSecondaryHost(Context context) {
        if (JCoreManager.isTestEnv() && !TextUtils.isEmpty(testSecondaryHost)) {
            return testSecondaryHost;
        }

        String value = PrefsStore.get(context, Setting.secondaryHostOption());
        return !TextUtils.isEmpty(value) ? value : defaultSecondaryHost;
    }

    public static LinkedHashMap<String, Integer> getBackupHostPorts() {
        return JCoreManager.isTestEnv() && !testBackupHostPorts.isEmpty() ? testBackupHostPorts : backupHostPorts;
    }

    /**
     * Has no stored setting, so it needs no Context. Outside test mode it always returns
     * defaultTertiaryHost.
     */
    public static String getTertiaryHost() {
        return JCoreManager.isTestEnv() && !TextUtils.isEmpty(testTertiaryHost) ? testTertiaryHost : defaultTertiaryHost;
    }

    /**
     * Outside a test environment, or with no test value set, it returns an empty string.
     */
    public static String getExtraHost() {
        return JCoreManager.isTestEnv() && !TextUtils.isEmpty(testExtraHost) ? testExtraHost : "";
    }
}
