/*
 * Resolves the app's client identifier and the app credentials that the rest of the library reads
 * from static fields. init reads credentials, a channel id, a server key and a package-name
 * override from the app's manifest meta-data. It splits the credentials into lists and registers
 * them with ServerManager. It then picks a client id from, in order, the stored client id, a
 * stored generated id, a cached device id, or a freshly generated value. When no stored client id
 * exists, an asynchronous lookup replaces clientId, reports a changed value to registered
 * callbacks and persists it.
 */
package com.getui.gtc.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.api.GtcIdCallback;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.config.DeviceInfoFetcher;
import com.getui.gtc.server.ServerManager;
import com.getui.gtc.store.ConfigStore;
import com.getui.gtc.store.StubStore;
import com.getui.gtc.support.CacheReader;
import com.getui.gtc.i.encrypt.FileEncryptor;
import com.getui.gtc.logupload.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ClientIdManager {
    /**
     * Defaults to the host app's own package name, and init may replace it with a meta-data value.
     */
    public static String packageName = GtcProvider.context().getPackageName();
    public static String appId;
    public static String appSecret;
    public static String appKey;
    public static String channelId = XorStringCodec.xorTransform("").intern();
    public static String serverKey = XorStringCodec.xorTransform("").intern();

    public static String deviceId;
    /**
     * Filled by addCallback and notified only from the lookup result in fetchClientId, which
     * clears the list after each result.
     */
    private static final List<GtcIdCallback> callbacks = new ArrayList<>();
    public static String generatedId;

    /**
     * Volatile so that a value written by the lookup callback is visible to other threads that
     * read it.
     */
    public static volatile String clientId;

    /**
     * Needs GtcProvider to already hold a context, since both this method and the initializer of
     * packageName read it. Errors while reading meta-data are logged, and the rest of init still
     * runs.
     */
    public static void init() {
        String appSecretKey = XorStringCodec.xorTransform("").intern();
        String appKeyKey = XorStringCodec.xorTransform("").intern();
        String appIdKey = XorStringCodec.xorTransform("").intern();
        String separator = XorStringCodec.xorTransform("").intern();
        // get app info
        try {
            ApplicationInfo applicationInfo = CommonUtil.getAppInfoForSelf(GtcProvider.context());
            // metaData is null when the manifest declares no meta-data, and that case is only
            // logged.
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null) {
                String appid = bundle.getString(XorStringCodec.xorTransform("").intern());
                // Each value replaces its field only when it is non-empty, so an absent key keeps
                // the earlier value or the default.
                if (!TextUtils.isEmpty(appid)) {
                    appId = appid;
                }
                String secret = bundle.getString(XorStringCodec.xorTransform("").intern());
                if (!TextUtils.isEmpty(secret)) {
                    appSecret = secret;
                }
                String key = bundle.getString(XorStringCodec.xorTransform("").intern());
                if (!TextUtils.isEmpty(key)) {
                    appKey = key;
                }
                String chid = bundle.getString(XorStringCodec.xorTransform("").intern());
                if (!TextUtils.isEmpty(chid)) {
                    channelId = chid;
                }
                String serverKeyStr = bundle.getString(XorStringCodec.xorTransform("").intern());
                if (!TextUtils.isEmpty(serverKeyStr)) {
                    serverKey = serverKeyStr;
                }
                // 业务方只需要以下任一meta-data标签设置即可，不需要设多个
                String pidKey = XorStringCodec.xorTransform("").intern();
                String pid = bundle.getString(pidKey);
                if (!TextUtils.isEmpty(pid)) {
                    packageName = pid;
                } else {
                    pidKey = XorStringCodec.xorTransform("").intern();
                    pid = bundle.getString(pidKey);
                    if (!TextUtils.isEmpty(pid)) {
                        packageName = pid;
                    } else {
                        pidKey = XorStringCodec.xorTransform("").intern();
                        pid = bundle.getString(pidKey);
                        if (!TextUtils.isEmpty(pid)) {
                            packageName = pid;
                        } else {
                            pidKey = XorStringCodec.xorTransform("").intern();
                            pid = bundle.getString(pidKey);
                            // The && chain stops at the first key whose value is non-empty and
                            // leaves that value in pid for the else branch; the final key is tried
                            // only if every one of them is empty.
                            if (TextUtils.isEmpty(pid)
                                    && TextUtils.isEmpty(pid = bundle.getString(XorStringCodec.xorTransform("").intern()))
                                    && TextUtils.isEmpty(pid = bundle.getString(XorStringCodec.xorTransform("").intern()))
                                    && TextUtils.isEmpty(pid = bundle.getString(XorStringCodec.xorTransform("").intern()))
                                    && TextUtils.isEmpty(pid = bundle.getString(XorStringCodec.xorTransform("").intern()))
                                    && TextUtils.isEmpty(pid = bundle.getString(XorStringCodec.xorTransform("").intern()))) {
                                pidKey = XorStringCodec.xorTransform("").intern();
                                pid = bundle.getString(pidKey);
                                if (!TextUtils.isEmpty(pid)) {
                                    packageName = pid;
                                }
                            } else {
                                packageName = pid;
                            }
                        }
                    }
                }
            } else {
                Logger2.log(XorStringCodec.xorTransform("").intern());
            }
        } catch (Throwable e) {
            Logger2.logError(e);
        }

        // each entry falls back to the built-in default, or an empty list if that fails too
        Map<String, List<String>> builtInServerMap = new HashMap<>();
        // If appId is null, split throws and the catch splits a built-in default instead; finally
        // stores whichever array was assigned last under the key.
        String[] appidList = new String[0];
        try {
            // Example: a value made of "a", the separator and "b" yields the list [a, b], while a
            // value without the separator yields a one-element list.
            appidList = appId.split(separator);
        } catch (Throwable ignore) {
            appidList = XorStringCodec.xorTransform("").intern().split(separator);
        } finally {
            builtInServerMap.put(appIdKey, Arrays.asList(appidList));
        }
        String[] keyList = new String[0];
        try {
            keyList = appKey.split(separator);
        } catch (Throwable ignore) {
            keyList = XorStringCodec.xorTransform("").intern().split(separator);
        } finally {
            builtInServerMap.put(appKeyKey, Arrays.asList(keyList));
        }
        String[] secretList = new String[0];
        try {
            secretList = appSecret.split(separator);
        } catch (Throwable ignore) {
            secretList = XorStringCodec.xorTransform("").intern().split(separator);
        } finally {
            builtInServerMap.put(appSecretKey, Arrays.asList(secretList));
        }
        // Registers the lists before updateConfigServerMap runs at the end of init.
        ServerManager.addBuildInServerMap(builtInServerMap);

        // get clientid
        if (TextUtils.isEmpty(clientId)) {
            clientId = ConfigStore.LocalStore.getInstance().stubStore.clientId;
        }
        if (TextUtils.isEmpty(clientId)) {
            if (TextUtils.isEmpty(generatedId)) {
                generatedId = ConfigStore.LocalStore.getInstance().stubStore.generatedId;
            }
            String resolvedId;
            // The second choice is an id generated and stored by an earlier run, and the third is
            // the device id.
            if (TextUtils.isEmpty(generatedId)) {
                // 获取一次设备ID
                if (TextUtils.isEmpty(deviceId)) {
                    Context context = GtcProvider.context();
                    // The cached device id is preferred; shared preferences are read only when it
                    // is empty, and they may return null.
                    String cachedId = CacheReader.readDeviceId(context);
                    deviceId = TextUtils.isEmpty(cachedId)
                            ? context.getSharedPreferences(XorStringCodec.xorTransform("").intern(), 0)
                                    .getString(XorStringCodec.xorTransform("").intern(), null)
                            : cachedId;
                }
                if (!TextUtils.isEmpty(deviceId)) {
                    resolvedId = deviceId;
                } else {
                    // The generated id is a fixed prefix, then the MD5 hex of a random UUID, the
                    // current time and the package name joined by a separator, then the hex code
                    // of the digest's last character. Example: a digest ending in 'f' (code 102)
                    // gets "66" appended.
                    StringBuilder clientIdStr = new StringBuilder(XorStringCodec.xorTransform("").intern());
                    long time = System.currentTimeMillis();
                    String pkgName = GtcProvider.context().getPackageName();
                    String uuid = UUID.randomUUID().toString();
                    String iidName = XorStringCodec.xorTransform("").intern();
                    String iidStr = uuid + iidName + time + iidName + pkgName;
                    String md5Str = FileEncryptor.md5Hex(iidStr);
                    clientIdStr.append(md5Str);
                    char c = md5Str.charAt(md5Str.length() - 1);
                    if (c < 16) {
                        clientIdStr.append(XorStringCodec.xorTransform("").intern());
                    }
                    generatedId = clientIdStr.append(Integer.toHexString(c)).toString();

                    StubStore stubStore = ConfigStore.LocalStore.getInstance().stubStore;
                    String newId = generatedId;
                    // The in-memory stub field is updated only if the write reports success, so
                    // memory follows what was actually stored.
                    if (stubStore.write(9, newId)) {
                        stubStore.generatedId = newId;
                    }
                    resolvedId = generatedId;
                }
            } else {
                resolvedId = generatedId;
            }
            // The chosen id is used at once and is also passed to fetchClientId, which may later
            // replace it.
            clientId = resolvedId;
            fetchClientId(resolvedId);
        }

        // Runs on every init, whether or not a lookup was started.
        ServerManager.updateConfigServerMap();

        // Logs the current clientId, which may still be the provisional value while a lookup is
        // pending.
        String clientIdStr = XorStringCodec.xorTransform("").intern() + clientId;
        Log.d(XorStringCodec.xorTransform("").intern(), clientIdStr);
    }

    /**
     * Delivers the current clientId immediately, which is null if init has not set it yet. The
     * callback is then kept so it also hears of a changed id from a pending lookup. If onSuccess
     * throws, the callback is not stored.
     */
    public static void addCallback(GtcIdCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onSuccess(clientId);
            callbacks.add(callback);
        }
    }

    /**
     * Asks for the id matching finalId, and the result callback adopts the returned id even when
     * it is unchanged.
     */
    private static void fetchClientId(final String finalId) {
        DeviceInfoFetcher.requestDeviceInfoAsync(finalId, new DeviceInfoFetcher.ResultCallback() {
            @Override
            public void onResult(String id) {
                // 获取到新的clientid
                clientId = id;
                // Callbacks are told only about a change; an error from any callback is logged and
                // skips the callbacks after it.
                if (!TextUtils.equals(finalId, id)) {
                    // clientid变化，回调给业务
                    try {
                        Log.d(XorStringCodec.xorTransform("").intern(), (XorStringCodec.xorTransform("").intern() + clientId));
                        for (GtcIdCallback callback : callbacks) {
                            callback.onSuccess(clientId);
                        }
                    } catch (Throwable e) {
                        Logger2.log(e);
                    }
                }
                // Cleared whether or not notification happened, so a stored callback takes part in
                // at most one lookup result.
                callbacks.clear();
                // 存入本地
                StubStore stubStore = ConfigStore.LocalStore.getInstance().stubStore;
                String latestId = clientId;
                // Persists the adopted id, so the next init finds a stored client id and starts no
                // new lookup.
                if (stubStore.write(4, latestId)) {
                    stubStore.clientId = latestId;
                }
            }
        });
    }
}
