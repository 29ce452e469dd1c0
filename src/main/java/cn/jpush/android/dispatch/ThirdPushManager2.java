/*
 * Manages the vendor push platforms for one app process through a lazily created singleton. It
 * reads the device manufacturer to pick a ROM type code, loads platform classes by reflection from
 * a class-name-to-code table, keeps those that report support, and registers them with a throttle.
 * Tokens, ROM types and commands are passed to a core service through
 * JCoreHelper.runActionWithService. Incoming commands arrive through handleIntent or
 * dispatchCommand, and dispatchDelayed runs them on a core executor. Two kinds of action are
 * parked in the static pendingBundles map while initDone is false, and handleIntent replays them
 * once, when the first connected-state intent arrives. ensureInit must run before thirdPlatforms
 * is iterated; every public platform operation calls it first.
 */
package cn.jpush.android.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jpush.android.asus.AsusPushPlatform;
import cn.jpush.android.build.BuildInfo;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.helper.IntentDispatcher;
import cn.jpush.android.notify.ChannelHelper;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.SafeRunnable;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JThirdPlatFormInterface;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.data.JPushConfig;
import cn.jpush.android.data.JPushConfigEx;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.ActionHelper;
import cn.jpush.android.local.JPushConstants;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that owns the loaded platform list, the ROM type array and several lazily filled
 * caches; get it only through getInstance, because the constructor is private.
 */
public class ThirdPushManager2 {
    /**
     * Key under which runServiceAction stamps each outgoing bundle; assigned once in the static
     * initializer.
     */
    private static String bundleKey;
    /**
     * ROM type codes for this device, built lazily by getRomTypes, replaced by restoreRomTypes and
     * grown by addRomType; code 8 is handled apart from the vendor codes by getRegId and
     * computeRomFlags.
     */
    private byte[]   romTypes;
    /**
     * Memoized result of checkSupportReflect; null means not yet checked, and a failed check is
     * cached as false, so it is not retried.
     */
    private Boolean  cachedSupport;
    /**
     * Memoized result of checkVendorReflect, with the same null-means-unchecked rule.
     */
    private Boolean  cachedVendor;
    /**
     * Memoized result of checkDeviceRom, filled on first use by isCachedRom.
     */
    private Boolean  cachedRom;
    /**
     * Set only by ensureInit, and becomes true only when loadPlatforms passed its auth check;
     * while false, dispatchDelayed parks two kinds of action in pendingBundles.
     */
    private boolean  initDone;
    /**
     * Bundle handed to every platform's register call; it stays null until setRegisterBundle
     * stores one, and it carries the vendor ids that setRegisterBundle copies into it.
     */
    private Bundle   registerBundle;
    /**
     * Minimum gap, in milliseconds, between two register calls for the same platform instance;
     * registerPlatform skips any call that comes within this window.
     */
    private long     minIntervalMs;
    /**
     * Platform instances that loadPlatforms created, initialized and found supported; every bulk
     * operation iterates this list after ensureInit.
     */
    private List<JThirdPlatFormInterface> thirdPlatforms;
    /**
     * Maps a platform class name to its ROM type code; as a HashMap its iteration order in
     * loadPlatforms is not the order in which entries were inserted.
     */
    private static Map<String, Byte> romTypeMap;
    /**
     * Actions deferred until initialization, keyed by action name, so a second bundle for the same
     * action replaces the first before the replay.
     */
    private static Map<String, Bundle> pendingBundles;
    /**
     * Guards the one-time replay in handleIntent; it is set before the replay starts, so an early
     * return inside setRegisterBundle does not allow a second attempt.
     */
    private boolean flushed;
    /**
     * Time of the last register call for each platform instance; it is static, so timestamps
     * outlive any single registration pass.
     */
    private static Map<JThirdPlatFormInterface, Long> registerTimes;
    private static final Object lock;
    
    /**
     * Holder class: the JVM creates INSTANCE when getInstance first touches this class, which
     * gives lazy, once-only construction without explicit locking.
     */
    private static final class SingletonHolder {
        private static final ThirdPushManager2 INSTANCE = new ThirdPushManager2();
    }
    
    private ThirdPushManager2() {
        this.initDone = false;
        this.minIntervalMs = 50L;
        this.thirdPlatforms = new ArrayList<JThirdPlatFormInterface>();
    }
    
    /**
     * Copies the four registration fields out of a bundle; missing entries give null strings, code
     * 0 and ROM type -1. A null bundle returns null, and the debug log still runs and prints that
     * null.
     */
    private RomInfo toRomInfo(Bundle bundle) {
        RomInfo object = null;
        if (bundle != null) {
            object = new RomInfo();
            object.regId = bundle.getString(XorStringCodec.xorTransform("").intern());
            object.appId = bundle.getString(XorStringCodec.xorTransform("").intern());
            object.code = bundle.getInt(XorStringCodec.xorTransform("").intern(), 0);
            object.romType = bundle.getByte(XorStringCodec.xorTransform("").intern(), (byte)(-1));
        }
        Logger.d(XorStringCodec.xorTransform("").intern(), new StringBuilder(XorStringCodec.xorTransform("").intern()).append(object).toString());
        return object;
    }
    
    public static ThirdPushManager2 getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Loads a class by name, finds its declared method that takes one String, invokes it with key
     * and logs the result. Any Throwable along the way, such as a missing class or method or a
     * failed invoke, is logged and turns into an empty string, so callers must treat "" as
     * unknown.
     */
    public static String callStringMethod(String key) {
        String value;
        String tag = XorStringCodec.xorTransform("").intern();
        String msgPrefix = XorStringCodec.xorTransform("").intern();
        try {
            Class clazz = Class.forName(XorStringCodec.xorTransform("").intern());
            value = ((String)clazz.getDeclaredMethod(XorStringCodec.xorTransform("").intern(), String.class).invoke(clazz, key));
            Logger.d(tag, new StringBuilder(msgPrefix).append(key).append(XorStringCodec.xorTransform("").intern()).append(value).toString());
            return value;
        } catch (Throwable t) {
            Logger.e(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(key).append(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            return "";
        }
    }
    
    /**
     * Logs the ROM type and regId, then hands off to ThirdPushManager.registerOrQueue, which
     * decides whether to send now or queue. forceEmpty is passed through unchanged;
     * refreshRegistration and handleRegId pass true with a null regId.
     */
    private void dispatchRomEvent(Context context, byte romType, String regId, boolean forceEmpty) {
        String text = new StringBuilder(XorStringCodec.xorTransform("").intern()).append("" + romType).append(XorStringCodec.xorTransform("").intern()).append(regId).toString();
        Logger.d(XorStringCodec.xorTransform("").intern(), text);
        ThirdPushManager.getInstance().registerOrQueue(context, romType, regId, forceEmpty);
    }
    
    /**
     * Registers one platform with the shared registerBundle, throttled per instance through
     * registerTimes. For example, with the 50 ms window, a last call at t=1000 means a call at
     * t=1040 is skipped (|40| <= 50), while one at t=1060 registers again. Math.abs also skips a
     * call when the clock has moved backwards by less than the window.
     */
    private void registerPlatform(Context context, JThirdPlatFormInterface platform) {
        String msgRetry = XorStringCodec.xorTransform("").intern();
        String msgSkip = XorStringCodec.xorTransform("").intern();
        String msgNew = XorStringCodec.xorTransform("").intern();

        if (platform == null) {
            return;
        }
        boolean alreadyRegistered;
        String tag;
        try {
            alreadyRegistered = registerTimes.containsKey(platform);
            tag = XorStringCodec.xorTransform("").intern();
            if (alreadyRegistered) {
                Long lastTs = registerTimes.get(platform);
                // Unboxes the stored timestamp; the key was checked just above, so the entry is
                // present unless another thread removes it in between.
                if (Math.abs(System.currentTimeMillis() - lastTs) <= minIntervalMs) {
                    Logger.d(tag, new StringBuilder(msgSkip).append(minIntervalMs).append("").toString());
                    return;
                }
                Logger.d(tag, new StringBuilder(msgRetry).append(minIntervalMs).append(XorStringCodec.xorTransform("").intern()).append(platform).toString());
                // The timestamp is written only after register returns; if register throws, the
                // catch below drops the error and no time is recorded, so the next call is not
                // throttled.
                platform.register(context, registerBundle);
                registerTimes.put(platform, System.currentTimeMillis());
            } else {
                Logger.d(tag, new StringBuilder(msgNew).append(platform).toString());
                platform.register(context, registerBundle);
                registerTimes.put(platform, System.currentTimeMillis());
            }
        } catch (Throwable err) {
            return;
        }
    }
    
    /**
     * Builds a JPushConfigEx with the JPush app key plus the vendor fields for the detected ROM,
     * then calls JPushInterface.init. Codes 2 and 7 use only the vendor app id, code 4 also takes
     * the secret, and codes 0, 16 or any other code leave only the app key set.
     */
    private void initThirdPartyPush(Context context, String appKey, String vendorAppKey, String vendorAppId, String vendorAppSecret) {
        JPushConfigEx config = new JPushConfigEx();
        config.setjAppKey(appKey);
        switch (this.detectRom(context)) {
            case 1: {
                config.setXmAppKey(vendorAppKey);
                config.setXmAppId(vendorAppId);
                break;
            }
            case 2: {
                config.setHwAppId(vendorAppId);
                break;
            }
            case 3: {
                config.setMzAppKey(vendorAppKey);
                config.setMzAppId(vendorAppId);
                break;
            }
            case 4: {
                config.setOppoAppKey(vendorAppKey);
                config.setOppoAppId(vendorAppId);
                config.setOppoAppSecret(vendorAppSecret);
                break;
            }
            case 5: {
                config.setVivoAppKey(vendorAppKey);
                config.setVivoAppId(vendorAppId);
                break;
            }
            case 7: {
                config.setHonorAppId(vendorAppId);
                break;
            }
        }
        JPushInterface.init(context, config);
    }
    
    /**
     * Collects one ROM type byte per platform, in list order, and sends the array to the core
     * service. An empty list sends a zero-length array, and any failure is dropped silently.
     */
    private void reportRomTypes(Context context, List<JThirdPlatFormInterface> list) {
        try {
            Bundle bundle = new Bundle();
            byte[] types = new byte[list.size()];
            int i;
            for (i = 0; i < list.size(); ++i) {
                types[i] = list.get(i).getRomType(context);
            }

            bundle.putByteArray(XorStringCodec.xorTransform("").intern(), types);
            JCoreHelper.runActionWithService(context, XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), bundle);
        } catch (Throwable t) {}
    }
    
    /**
     * True only when the error is a RuntimeException whose message contains a fixed marker text
     * and the core is in debug mode; callers then rethrow it on another thread so that it crashes
     * visibly instead of being swallowed.
     */
    private boolean isDebugCrash(Throwable throwable) {
        if (throwable instanceof RuntimeException && (throwable.getMessage()) != null && throwable.getMessage().contains(XorStringCodec.xorTransform("").intern())) {
            boolean debugMode = JCoreManager.getDebugMode();
            if (debugMode) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Runs the ROM property check at most once per instance and returns the cached answer
     * afterwards.
     */
    private boolean isCachedRom() {
        if (this.cachedRom == null) {
            this.cachedRom = this.checkDeviceRom();
        }
        return this.cachedRom;
    }
    
    /**
     * Sends the caller's bundle to the core service after making sure platforms are loaded. The
     * context falls back to the application context, and the call stops with an error log if
     * neither is set. The bundle passed in is changed in place: a fixed value is written under
     * bundleKey.
     */
    private void runServiceAction(Context ctx, Bundle args) {
        try {
            if (!BuildInfo.isAvailable()) {
                return;
            }
            if (ctx == null) {
                ctx = JPushConstants.mApplicationContext;
            }
            if (ctx == null) {
                Logger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                return;
            }
            this.ensureInit(ctx);
            args.putString(ThirdPushManager2.bundleKey, XorStringCodec.xorTransform("").intern());
            JCoreHelper.runActionWithService(ctx, XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), args);
        } catch (Throwable t) {}
    }
    
    /**
     * Runs an action on JCoreHelper's major executor, so the caller returns before the work is
     * done. Four action names become a RomInfo that is dispatched with modes 1, 0, 3 (through
     * dispatchById) and 2. One action name is ignored, and two more are parked in pendingBundles
     * until initDone is true. Failures both when scheduling and inside the task are only logged.
     */
    private void dispatchDelayed(Context context, String action, Bundle bundle) {
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            JCoreHelper.majorExecutor(context, tag, new SafeRunnable(XorStringCodec.xorTransform("").intern()) {
                @Override
                public void execute() {
                    String tag = XorStringCodec.xorTransform("").intern();
                    try {
                        // An empty or null action does nothing; every comparison below is
                        // action.equals, so this check must come first.
                        if (TextUtils.isEmpty(action)) {
                            return;
                        }
                        if (action.equals(XorStringCodec.xorTransform("").intern())) {
                            // A null bundle gives a null RomInfo, so nothing is dispatched for
                            // these four actions when no extras were supplied.
                            RomInfo ri = ThirdPushManager2.this.toRomInfo(bundle);
                            if (ri != null) {
                                PushDispatcher.dispatch(context, ri.regId, ri.appId, ri.code, ri.romType, 1);
                            }
                        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
                            RomInfo ri = ThirdPushManager2.this.toRomInfo(bundle);
                            if (ri != null) {
                                PushDispatcher.dispatch(context, ri.regId, ri.appId, ri.code, ri.romType, 0);
                            }
                        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
                            RomInfo ri = ThirdPushManager2.this.toRomInfo(bundle);
                            if (ri != null) {
                                PushDispatcher.dispatchById(context, ri.regId, ri.appId, ri.code, ri.romType, 3);
                            }
                        } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
                            RomInfo ri = ThirdPushManager2.this.toRomInfo(bundle);
                            if (ri != null) {
                                PushDispatcher.dispatch(context, ri.regId, ri.appId, ri.code, ri.romType, 2);
                            }
                        } else if (!action.equals(XorStringCodec.xorTransform("").intern())) {
                            if (action.equals(XorStringCodec.xorTransform("").intern())) {
                                // Before initialization the bundle is parked under its action
                                // name; handleIntent replays it later through this same method,
                                // and by then initDone is normally true.
                                if (!ThirdPushManager2.this.initDone) {
                                    Logger.d(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(action).append(XorStringCodec.xorTransform("").intern() ).append(bundle).toString());
                                    ThirdPushManager2.pendingBundles.put(action, bundle);
                                    return;
                                }
                                if (bundle != null) {
                                    String regId = bundle.getString(XorStringCodec.xorTransform("").intern());
                                    // A missing ROM type defaults to -1, which is passed to
                                    // reportRegId unchanged.
                                    byte romType = bundle.getByte(XorStringCodec.xorTransform("").intern(), (byte)(-1));
                                    ThirdPushManager2.this.reportRegId(context, romType, regId);
                                }
                            } else if (action.equals(XorStringCodec.xorTransform("").intern())) {
                                // The second deferrable action: parked while not initialized, and
                                // afterwards its bundle goes to runServiceAction; a null bundle is
                                // dropped at either stage.
                                if (!ThirdPushManager2.this.initDone) {
                                    Logger.d(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(action).append(XorStringCodec.xorTransform("").intern() ).append(bundle).toString());
                                    ThirdPushManager2.pendingBundles.put(action, bundle);
                                }
                                else if (bundle != null) {
                                    ThirdPushManager2.this.runServiceAction(context, bundle);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        Logger.ww(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
                    }
                }
            });
        } catch (Throwable t) {
            Logger.ww(tag, XorStringCodec.xorTransform("").intern() + t.getMessage());
        }
    }
    
    /**
     * Reads a property through callStringMethod, lowercases it and returns true only if it
     * contains either of two fixed substrings. An empty value, including the "" that
     * callStringMethod returns on failure, gives false. detectRom uses the cached answer to choose
     * between codes 7 and 2.
     */
    private boolean checkDeviceRom() {
        String value = ThirdPushManager2.callStringMethod(XorStringCodec.xorTransform("").intern());
        String msg = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(value).toString();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.kd(tag, msg);
        if (!TextUtils.isEmpty(value)) {
            value = value.toLowerCase();
            if (value.contains(XorStringCodec.xorTransform("").intern())
                    || value.contains(XorStringCodec.xorTransform("").intern())) {
                Logger.kd(tag, XorStringCodec.xorTransform("").intern());
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sends an action with an empty bundle, so receivers never get null extras from this path.
     */
    private void sendAction(Context ctx, String msg) {
        this.sendActionToReceiver(ctx, msg, new Bundle());
    }
    
    /**
     * In the main process the action is handled at once on the calling thread through
     * dispatchCommand. In any other process an explicit intent is built for the app's message
     * receiver class, limited to this package and sent through IntentDispatcher. If no receiver
     * class is configured, nothing is sent and nothing is logged. Errors, including a receiver
     * class that cannot be loaded, are logged together with the action.
     */
    private void sendActionToReceiver(Context context, String action, Bundle bundle) {
        String tag = XorStringCodec.xorTransform("").intern();
        String msgIntent = XorStringCodec.xorTransform("").intern();
        String msgSend = XorStringCodec.xorTransform("").intern();
        try {
            if (ActionUtil.isMainProcess(context)) {
                Logger.d(tag, new StringBuilder(msgSend).append(action).append(XorStringCodec.xorTransform("").intern()).append(bundle).toString());
                this.dispatchCommand(context, action, bundle);
            } else {
                String cls = JPushConstants.getMessageReceiverClass(context);
                if (!TextUtils.isEmpty(cls)) {
                    Intent intent = new Intent(context, Class.forName(cls));
                    intent.setAction(action);
                    Bundle extras = new Bundle();
                    // Replaces a null bundle with the empty one, so putExtras always gets a real
                    // bundle.
                    extras = (bundle != null) ? bundle : extras;
                    intent.putExtras(extras);
                    intent.setPackage(context.getPackageName());
                    Logger.ww(tag, new StringBuilder(msgIntent).append(intent).toString());
                    IntentDispatcher.send(context, intent);
                }
            }
        } catch (Throwable t) {
            Logger.ww(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(action).append(XorStringCodec.xorTransform("").intern()).append(t).toString());
        }
    }
    
    /**
     * Succeeds only if the named class can be loaded; when it is missing, Class.forName throws
     * instead of returning false, and checkVendorReflect's catch turns that into false.
     */
    private static boolean checkClassPresent() throws ClassNotFoundException {
        Class.forName(XorStringCodec.xorTransform("").intern());
        return true;
    }

    /**
     * Creates a platform for each entry of romTypeMap. Without authorization it returns false
     * before loading anything, so initDone stays false and the next ensureInit tries again. For
     * each class it makes a no-arg instance, calls init and keeps the instance only if isSupport
     * is true. A failure in one entry is logged and the loop continues with the rest.
     */
    private boolean loadPlatforms(Context context) {
        String msgStart = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.d(tag, msgStart);
        if (!JCoreHelper.isAuth(context)) {
            Logger.w(tag, XorStringCodec.xorTransform("").intern());
            return false;
        }
        Iterator iterator = ThirdPushManager2.romTypeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry2 = (Map.Entry) iterator.next();
            try {
                Class clazz;
                if (((Byte) entry2.getValue()).byteValue() == 6) { // 6: ASUS platform, looked up in the plugin first
                    clazz = ActionHelper.getInstance().getClassInPlugin((String) entry2.getKey());
                } else clazz = null;
                        
                if (clazz == null) {
                    // Loads without running static initializers (initialize=false), so they run at
                    // newInstance, inside the same try, and their failures count as a failed
                    // entry.
                    clazz = Class.forName((String) entry2.getKey(), false, context.getClassLoader());
                }
                if (clazz != null) {
                    Object instance = clazz.newInstance();
                    if (instance != null && instance instanceof JThirdPlatFormInterface) {
                        ((JThirdPlatFormInterface) instance).init(context);
                        if (((JThirdPlatFormInterface) instance).isSupport(context)) {
                            this.thirdPlatforms.add((JThirdPlatFormInterface) instance);
                        }
                    }
                }
            } catch (Throwable err) {
                // For debug-marker errors, the error is rethrown on a background thread to crash
                // the app in debug builds. A core at version code 238 or higher gets the core
                // executor; older cores get a plain Thread. The warning below is logged in both
                // cases.
                if (this.isDebugCrash(err)) {
                    if (BuildInfo.coreVersionCode >= 238) {
                        JCoreHelper.futureExecutor(context, new SafeRunnable(XorStringCodec.xorTransform("").intern()) {
                            @Override
                            public void execute() {
                                throw new RuntimeException(err);
                            }
                        });
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                throw new RuntimeException(err);
                            }
                        }).start();
                    }
                }
                Logger.w(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(err.getMessage()).toString());
            }
        }

        // Notification channels exist only on API 26 and higher, and they are created only when at
        // least one platform was kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !this.thirdPlatforms.isEmpty()) {
            ChannelHelper.setupChannels(context);
        }
        // Runs even when no platform was kept, so the service still receives a zero-length array.
        this.reportRomTypes(context, this.thirdPlatforms);
        Logger.d(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.thirdPlatforms.size()).append(XorStringCodec.xorTransform("").intern()).toString());
        // Returns true even with zero platforms, so initDone becomes true and loading is not
        // retried in this process.
        return true;
    }
    
    /**
     * True when this package declares the named service component; PackageManager.getServiceInfo
     * throws when it is absent, and any Throwable here means false.
     */
    private static boolean hasService(Context context, String serviceClass) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context.getPackageName(), serviceClass);
            pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * Recomputes when the array is null or empty. computeRomTypes may itself return null, so on a
     * device with no detected ROM and no vendor service this recomputes on every call and can
     * still return null.
     */
    private byte[] getRomTypes(Context context) {
        if (this.romTypes == null || this.romTypes.length == 0) {
            this.romTypes = this.computeRomTypes(context);
        }
        return this.romTypes;
    }
    
    /**
     * Combines vendor detection with the manufacturer code: with the vendor check true and
     * detectRom returning 4 the result is {8, 4}; with the vendor check true and code 0 it is {8};
     * with the vendor check false and code 5 it is {5}; with neither it is null. Any Throwable
     * also leaves null.
     */
    private byte[] computeRomTypes(Context context) {
        byte[] result = null;
        try {
            byte romType = this.detectRom(context);
            if (this.isVendorCached(context)) {
                if (romType != 0) {
                    result = new byte[] { 8, romType };
                } else {
                    result = new byte[] { 8 };
                }
            } else if (romType != 0) {
                result = new byte[] { romType };
            }
        } catch (Throwable ignored) {}
        return result;
    }
    
    /**
     * Runs the reflective support check at most once; a false result, including one caused by an
     * exception, is cached as well.
     */
    private boolean checkSupport(Context context) {
        if (this.cachedSupport == null) {
            this.cachedSupport = this.checkSupportReflect(context);
        }
        return this.cachedSupport;
    }
    
    /**
     * Gets a singleton through a static no-arg method on a class loaded by name, then calls its
     * one-Context method and returns the boolean result. A missing class, a missing method or a
     * failed invoke is logged and gives false.
     */
    private boolean checkSupportReflect(Context context) {
        String tag = XorStringCodec.xorTransform("").intern();
        String msgSupported = XorStringCodec.xorTransform("").intern();
        try {
            Class<?> cls = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = cls.getMethod(XorStringCodec.xorTransform("").intern());
            Object instance = getInstance.invoke(null);
            Method isSupport = cls.getMethod(XorStringCodec.xorTransform("").intern(), Context.class);
            boolean supported = (boolean) isSupport.invoke(instance, context);
            Logger.d(tag, new StringBuilder(msgSupported).append(supported).toString());
            return supported;
        } catch (Throwable t) {
            Logger.e(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t).toString());
        }
        return false;
    }
    
    /**
     * Runs the vendor service check at most once and returns the cached Boolean afterwards.
     */
    private boolean isVendorCached(Context context) {
        if (this.cachedVendor == null) {
            this.cachedVendor = this.checkVendorReflect(context);
        }
        return this.cachedVendor;
    }
    
    /**
     * True only when three things hold: a fixed service is declared in the manifest, a marker
     * class can be loaded, and a status method reached by reflection returns 0. Any exception,
     * including a null status that fails to unbox, gives false.
     */
    private boolean checkVendorReflect(Context context) {
        try { 
            if (hasService(context, XorStringCodec.xorTransform("").intern())) {
                boolean present = ThirdPushManager2.checkClassPresent();
                Class<?> cls = Class.forName(XorStringCodec.xorTransform("").intern());
                Method getInstance = cls.getMethod(XorStringCodec.xorTransform("").intern());
                Object instance = getInstance.invoke(null);
                Method getStatus = cls.getMethod(XorStringCodec.xorTransform("").intern(), Context.class);
                int status = (Integer) getStatus.invoke(instance, context);
                if (present && status == 0) {
                    return true;
                }
            }
        } catch (Throwable t) {}
        return false;
    }
    
    /**
     * Synchronized, so concurrent first callers load platforms only once. A null context returns
     * without marking anything done. A static method found by reflection is called with the
     * context first, and its failure is ignored. initDone then takes the result of loadPlatforms,
     * so an unauthorized attempt can be repeated later.
     */
    public synchronized void ensureInit(Context context) {
        if (this.initDone) {
            return;
        }
        if (context == null) {
            return;
        }
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        try {
            Class.forName(XorStringCodec.xorTransform("").intern()).getDeclaredMethod(XorStringCodec.xorTransform("").intern(), Context.class).invoke(null, context);
        } catch (Throwable t) { }
        this.initDone = this.loadPlatforms(context);
    }
    
    /**
     * Adds a ROM type to the current array unless it is already there. With {8, 4}, adding 2 gives
     * {8, 4, 2}, while adding 4 leaves it unchanged. A null array becomes a one-element array. The
     * array is rebuilt rather than resized, so any reader holding the old reference keeps the old
     * contents.
     */
    public void addRomType(Context context, byte romType) {
        try {
            this.romTypes = this.getRomTypes(context);
            if (this.romTypes != null) {
                for (byte existing : this.romTypes) {
                    if (existing == romType) {
                        return;
                    }
                }
                byte[] array = new byte[this.romTypes.length + 1];
                System.arraycopy(this.romTypes, 0, array, 0, this.romTypes.length);
                array[this.romTypes.length] = romType;
                this.romTypes = array;
            } else {
                this.romTypes = new byte[1];
                this.romTypes[0] = romType;
            }
        } catch (Throwable t) { }
    }
    
    /**
     * Sends a regId and its ROM type to the core service. It returns early when BuildInfo is
     * unavailable or no context can be found, and it loads platforms first, because ensureInit
     * must run before anything reaches the service.
     */
    public void reportRegId(Context context, byte romType, String regId) {
        String msg = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.d(tag, msg);

        if (!BuildInfo.isAvailable()) {
            return;
        }
        if (context == null) {
            context = JPushConstants.mApplicationContext;
        }
        if (context == null) {
            Logger.e(tag, XorStringCodec.xorTransform("").intern());
            return;
        }
        Logger.ii(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(regId).toString());
        this.ensureInit(context);
        Bundle bundle = new Bundle();
        bundle.putString(XorStringCodec.xorTransform("").intern(), regId);
        bundle.putByte(XorStringCodec.xorTransform("").intern(), romType);
        JCoreHelper.runActionWithService(context, XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), bundle);
    }
    
    /**
     * Forwards a notification id to every loaded platform. There is no catch here, so an exception
     * from one platform stops the loop and reaches the caller.
     */
    public void clearNotification(Context ctx, int id, String action) {
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        if (!BuildInfo.isAvailable()) {
            return;
        }
        this.ensureInit(ctx);
        for (JThirdPlatFormInterface platform : this.thirdPlatforms) {
            platform.clearNotification(ctx, id);
        }
    }
    
    /**
     * Handles a connection-state intent once, the first time the state is 1. It registers
     * platforms through setRegisterBundle, then replays every parked action through
     * dispatchDelayed and clears the map. Every other intent action goes straight to
     * dispatchCommand.
     */
    public void handleIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (action.equals(ActionUtil.buildPackageKey(context, XorStringCodec.xorTransform("").intern()))) {
            int deviceType = intent.getIntExtra(XorStringCodec.xorTransform("").intern(), -2);
            int connectionState = intent.getIntExtra(XorStringCodec.xorTransform("").intern(), -2);
            String clientId = intent.getStringExtra(XorStringCodec.xorTransform("").intern());
            String text = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(deviceType).append(XorStringCodec.xorTransform("").intern()).append(connectionState).append(XorStringCodec.xorTransform("").intern()).append(clientId).toString();
            String tag = XorStringCodec.xorTransform("").intern();
            Logger.d(tag, text);
            // Missing extras read as -2, which never equals the connected value 1, so such an
            // intent leaves the replay untouched.
            if (connectionState != 1 || this.flushed) {
                return;
            }
            // Set before the work starts; even if setRegisterBundle returns early because of auth
            // or availability, the parked actions are still replayed and the replay is never
            // repeated.
            this.flushed = true;
            this.setRegisterBundle(context, bundle, action);
            Logger.d(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(ThirdPushManager2.pendingBundles).toString());
            for (Map.Entry entry : ThirdPushManager2.pendingBundles.entrySet()) {
                this.dispatchDelayed(context, (String)entry.getKey(), (Bundle)entry.getValue());
            }
            // Cleared right after the loop; each replay task already holds its own bundle
            // reference, so clearing the map does not affect tasks that are still waiting on the
            // executor.
            ThirdPushManager2.pendingBundles.clear();
            Logger.d(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(ThirdPushManager2.pendingBundles).toString());

        } else {
            this.dispatchCommand(context, action, bundle);
        }
    }
    
    /**
     * Replaces the whole ROM type array with the one stored in the bundle. If the key is missing,
     * romTypes becomes null and the next getRomTypes recomputes it. A null bundle throws inside
     * the try and leaves the array unchanged.
     */
    public void restoreRomTypes(Context context, Bundle bundle) {
        String msg = XorStringCodec.xorTransform("").intern();
        try {
            Logger.i(XorStringCodec.xorTransform("").intern(), new StringBuilder(msg).append(bundle).toString());
            this.romTypes = bundle.getByteArray(XorStringCodec.xorTransform("").intern());
        } catch (Throwable t) { }
    }
    
    /**
     * Requires availability and authorization, loads platforms, and does nothing more when push is
     * marked stopped. Otherwise it turns the config in the bundle into a JPushConfigEx, wrapping a
     * plain JPushConfig if needed, and copies every vendor id into that same bundle, which then
     * becomes registerBundle. After that each platform is registered, and in register mode 2 its
     * current token is also reported.
     */
    public void setRegisterBundle(Context context, Bundle bundle, String action) {
        String msgStart = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.d(tag, msgStart);
        if (!BuildInfo.isAvailable()) {
            return;
        }
        if (!JCoreHelper.isAuth(context)) {
            Logger.e(tag, XorStringCodec.xorTransform("").intern());
            return;
        }
        this.ensureInit(context);
        if (!PrefsCache.isPushStopped(context.getApplicationContext())) {
            try {
                if (bundle != null) {
                    Serializable config = bundle.getSerializable(XorStringCodec.xorTransform("").intern());
                    JPushConfigEx ex = null;
                    if (config instanceof JPushConfigEx) {
                        ex = (JPushConfigEx) config;
                    } else if (config instanceof JPushConfig) {
                        ex = new JPushConfigEx((JPushConfig) config);
                    }
                    if (ex != null) {
                        // Writes the vendor ids into the caller's bundle under fixed keys, so
                        // platforms read them from registerBundle and not from the config object;
                        // a null getter result is stored as null.
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getMzAppId());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getMzAppKey());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getOppoAppKey());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getOppoAppId());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getOppoAppSecret());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getXmAppId());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getXmAppKey());

                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getVivoAppKey());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getVivoAppId());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getHwAppId());
                        bundle.putString(XorStringCodec.xorTransform("").intern(), ex.getHonorAppId());
                    }
                }
                // Stored even when the bundle is null, which clears any earlier registerBundle.
                this.registerBundle = bundle;
            } catch (Throwable t) { }
            for (JThirdPlatFormInterface platform : this.thirdPlatforms) {
                try {
                    String processName = ActionUtil.getCurrentProcessName(context);
                    // Registration happens only when the current process name equals the package
                    // name, which is the main process; other processes still reach the token
                    // report below.
                    if (TextUtils.equals(processName, context.getPackageName())) {
                        this.registerPlatform(context, platform);
                    }
                    // Register type 2 is saved by fetchRegId when no cached app key existed, and 1
                    // when one did; only type 2 reports the platform token right away.
                    if (PrefsCache.getRegisterType(context) == 2) {
                        this.reportRegId(context, platform.getRomType(context), platform.getToken(context));
                    }
                } catch (Throwable err) {
                    // Same debug-crash rethrow as in loadPlatforms; a failing platform is logged
                    // and the loop moves on to the next one.
                    if (this.isDebugCrash(err)) {
                        if (BuildInfo.coreVersionCode >= 238) {
                            JCoreHelper.futureExecutor(context, new SafeRunnable(XorStringCodec.xorTransform("").intern()) {
                                @Override
                                public void execute() {
                                    throw new RuntimeException(err);
                                }
                            });
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    throw new RuntimeException(err);
                                }
                            }).start();
                        }
                    }
                    Logger.ww(tag, XorStringCodec.xorTransform("").intern(), err);
                }
            }
        } else {
            Logger.d(tag, XorStringCodec.xorTransform("").intern());
        }
    }
    
    /**
     * Loads platforms if needed, then resumes push on each of them; as with clearNotification, an
     * exception stops the loop.
     */
    public void resumePush(Context ctx, String action) {
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        if (!BuildInfo.isAvailable()) {
            return;
        }
        this.ensureInit(ctx);
        for (JThirdPlatFormInterface platform : this.thirdPlatforms) {
            platform.resumePush(ctx);
        }
    }
    
    /**
     * Forwards the bundle to the core service under fixed names; any failure is dropped.
     */
    public void runService(Context context, String action, Bundle bundle) {
        try {
            JCoreHelper.runActionWithService(context, XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), bundle);
        } catch (Throwable t) { }
    }
    
    /**
     * Logs the request and, only when BuildInfo is available, hands the action to dispatchDelayed,
     * so the work runs later on the executor.
     */
    public void dispatch(Context context, String action, Bundle bundle, String ctxLabel) {
        String msgStart = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            Logger.d(tag, new StringBuilder(msgStart).append(action).append(XorStringCodec.xorTransform("").intern()).append(bundle).append(XorStringCodec.xorTransform("").intern()).append(BuildInfo.isAvailable()).toString());
            if (!BuildInfo.isAvailable()) {
                return;
            }
            this.dispatchDelayed(context, action, bundle);
        } catch (Throwable t) {
            Logger.ww(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
        }
    }
    
    /**
     * Cached values are keyed by a digest of the package name. When a JPush app key is already
     * cached, register type 1 is saved and JPush is started at once with the cached vendor values.
     * A remote request through ReportSender always follows. On success the four values are saved;
     * if nothing was cached, register type 2 is saved and JPush is started with the fetched
     * values. If a cached key exists and differs, the new values are stored for next time and only
     * a warning is logged.
     */
    public void fetchRegId(final Context ctx, String pkg, String action) {
        String msgStart = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.d(tag, msgStart);
        final String key = ActionUtil.digestString(pkg);
        final String cachedAppKey = PrefsCache.getJAppKey(ctx, key);
        if (!TextUtils.isEmpty(cachedAppKey)) {
            PrefsCache.saveRegisterType(ctx, 1);
            String message = XorStringCodec.xorTransform("").intern();
            Logger.d(tag, message);
            String vendorAppKey = PrefsCache.getMAppKey(ctx, key);
            String vendorAppId = PrefsCache.getMAppId(ctx, key);
            String vendorAppSecret = PrefsCache.getMAppSecret(ctx, key);
            this.initThirdPartyPush(ctx, cachedAppKey, vendorAppKey, vendorAppId, vendorAppSecret);
        }
        ReportSender.send(ctx, pkg, new ReportListener() {
            @Override
            public void onFail() {
                Logger.w(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }

            @Override
            public void onSuccess(Context ctx, String jsonStr) {
                String msgDiffer = XorStringCodec.xorTransform("").intern();
                String msgGot = XorStringCodec.xorTransform("").intern();
                boolean empty = TextUtils.isEmpty(jsonStr);
                String tag = XorStringCodec.xorTransform("").intern();
                if (empty) {
                    Logger.w(tag, XorStringCodec.xorTransform("").intern());
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    // optString returns an empty string for a missing field, so absent values are
                    // saved as "" and not as null.
                    String appKey = obj.optString(XorStringCodec.xorTransform("").intern());
                    String vendorAppKey = obj.optString(XorStringCodec.xorTransform("").intern());
                    String vendorAppId = obj.optString(XorStringCodec.xorTransform("").intern());
                    String vendorAppSecret = obj.optString(XorStringCodec.xorTransform("").intern());
                    PrefsCache.saveJAppKey(ctx, key, appKey);
                    PrefsCache.saveMAppKey(ctx, key, vendorAppKey);
                    PrefsCache.saveMAppId(ctx, key, vendorAppId);
                    PrefsCache.saveMAppSecret(ctx, key, vendorAppSecret);
                    if (TextUtils.isEmpty(cachedAppKey)) {
                        Logger.d(tag, new StringBuilder(msgGot).append(appKey).toString());
                        PrefsCache.saveRegisterType(ctx, 2);
                        ThirdPushManager2.this.initThirdPartyPush(ctx, appKey, vendorAppKey, vendorAppId, vendorAppSecret);

                    } else if (!TextUtils.equals(appKey, cachedAppKey)) {
                            Logger.ww(tag, new StringBuilder(msgDiffer).append(cachedAppKey).append(XorStringCodec.xorTransform("").intern()).append(appKey).toString());
                    }
                } catch (Throwable t) {
                    Logger.w(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
                }
            }
        });
    }
    
    /**
     * Returns the stored regId of the first ROM type other than 8. For {8, 4}, code 8 is skipped
     * and the regId for 4 is returned. A null array throws inside the try and, like an array that
     * has no other code, ends in "".
     */
    public String getRegId(Context context) {
        Logger.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        try {
            this.romTypes = this.getRomTypes(context);
            for (byte romType : this.romTypes) {
                if (romType != 8) {
                    return Sp.get(context, Key.ThirdPush_RegID(romType));
                }
            }
        } catch (Throwable t) { }
        return "";
    }
    
    /**
     * Packs the notification id and regId into a bundle and sends it to the receiver with message
     * code 10000; failures are only logged.
     */
    public void reportNotification(Context context, int id, String regId) {
        String tag = XorStringCodec.xorTransform("").intern();
        String msg = XorStringCodec.xorTransform("").intern();
        try {
            Logger.dd(tag, new StringBuilder(msg).append(id).append(XorStringCodec.xorTransform("").intern()).append(regId).toString());
            Bundle bundle = new Bundle();
            bundle.putInt(XorStringCodec.xorTransform("").intern(), id);
            bundle.putString(XorStringCodec.xorTransform("").intern(), regId);
            NotificationUtils.sendReceiverMessageWithExtras(context, 10000, 0, "", bundle);
        } catch (Throwable t) {
            Logger.ww(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
        }
    }
    
    /**
     * For every known ROM type, clears the uploaded flag and the stored regId, then asks
     * ThirdPushManager to register or queue with a null regId and forceEmpty set. A null array
     * throws inside the try, so nothing is reset.
     */
    public void refreshRegistration(Context context, Bundle bundle) {
        String msgPrefix = XorStringCodec.xorTransform("").intern();
        try {
            this.romTypes = this.getRomTypes(context);
            Logger.i(XorStringCodec.xorTransform("").intern(), new StringBuilder(msgPrefix).append(Arrays.toString(this.romTypes)).toString());
            for (byte romType : this.romTypes) {
                Sp.set(context, Key.ThirdPush_RegUpload(romType).set(false));
                Sp.set(context, Key.ThirdPush_RegID(romType).set(null));
                this.dispatchRomEvent(context, romType, null, true);
            }
        } catch (Throwable t) { }
    }
    
    /**
     * Loads platforms if needed and clears all notifications on each of them; an exception stops
     * the loop.
     */
    public void clearAll(Context ctx, String action) {
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        if (!BuildInfo.isAvailable()) {
            return;
        }
        this.ensureInit(ctx);
        for (JThirdPlatFormInterface platform : this.thirdPlatforms) {
            platform.clearAllNotification(ctx);
        }
    }
    
    /**
     * Walks the loaded platforms: a non-empty token is reported at once, while an empty one leads
     * to a throttled register call. If authorization is missing when the first empty token is met,
     * the method returns and the remaining platforms are skipped. Any exception ends the walk, and
     * debug-marker errors are rethrown on another thread.
     */
    public void handleEvent(final Context context, String action, Bundle bundle) {
        String msgSize = XorStringCodec.xorTransform("").intern();
        String msgState = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(bundle).append(XorStringCodec.xorTransform("").intern()).append(BuildInfo.isAvailable()).toString();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.d(tag, msgState);
        try {
            if (!BuildInfo.isAvailable()) {
                return;
            }
            Logger.d(tag, XorStringCodec.xorTransform("").intern());
            this.ensureInit(context);
            Logger.d(tag, new StringBuilder(msgSize).append(this.thirdPlatforms.size()).toString());
            Iterator<JThirdPlatFormInterface> it = this.thirdPlatforms.iterator();
            while (it.hasNext()) {
                JThirdPlatFormInterface platform = it.next();
                byte romType = platform.getRomType(context);
                String token = platform.getToken(context);
                Logger.d(tag, XorStringCodec.xorTransform("").intern() + token + XorStringCodec.xorTransform("").intern() + romType);
                if (!TextUtils.isEmpty(token)) {
                    this.reportRegId(context, romType, token);
                } else {
                    if (!JCoreHelper.isAuth(context)) {
                        Logger.w(tag, XorStringCodec.xorTransform("").intern());
                        return;
                    }
                    this.registerPlatform(context, platform);
                }
            }
        } catch (Throwable err) {
            if (this.isDebugCrash(err)) {
                if (BuildInfo.coreVersionCode >= 238) {
                    JCoreHelper.futureExecutor(context, new SafeRunnable(XorStringCodec.xorTransform("").intern()) {
                        @Override
                        public void execute() {
                            throw new RuntimeException(err);
                        }
                    });
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            throw new RuntimeException(err);
                        }
                    }).start();
                }
            }
            Logger.d(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(err).toString());
        }
    }
    
    /**
     * Ignores devices whose manufacturer maps to code 0. An empty token resets registration for
     * the detected ROM type through dispatchRomEvent with forceEmpty; a real token is reported to
     * the service.
     */
    public void handleRegId(final Context context, String token, String action) {
        String msg = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.d(tag, msg);
        byte romType = this.detectRom(context);
        if (romType == 0) {
            return;
        }
        if (TextUtils.isEmpty(token)) {
            this.dispatchRomEvent(context, romType, null, true);
        } else {
            Logger.d(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(romType).toString());
            this.reportRegId(context, romType, token);
        }
    }
    
    /**
     * Pending ThirdPushManager work is flushed before the fixed action is sent, so queued
     * registrations go out first; in the main process the action is then handled at once by
     * dispatchCommand.
     */
    public void shutdown(Context ctx) {
        ThirdPushManager.getInstance().flushPending(ctx);
        Logger.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        String action = XorStringCodec.xorTransform("").intern();
        this.sendAction(ctx, action);
    }
    
    /**
     * Forwards a ROM type and a data string to dispatchRomEvent without forcing an empty value. A
     * missing ROM type defaults to 0 here, whereas dispatchDelayed uses -1. A missing context with
     * no application fallback, or a null bundle, ends the call with a log entry.
     */
    public void onNotifyBundle(Context context, Bundle bundle) {
        String text = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(bundle).toString();
        String tag = XorStringCodec.xorTransform("").intern();
        Logger.i(tag, text);
        if (context == null) {
            context = JPushConstants.mApplicationContext;
        }
        if (context == null) {
            Logger.e(tag, XorStringCodec.xorTransform("").intern());
            return;
        }
        if (bundle == null) {
            Logger.ww(tag, XorStringCodec.xorTransform("").intern());
            return;
        }
        byte romType = bundle.getByte(XorStringCodec.xorTransform("").intern(), (byte) 0);
        String data = bundle.getString(XorStringCodec.xorTransform("").intern());
        this.dispatchRomEvent(context, romType, data, false);
    }
    
    /**
     * Loads platforms if needed and stops push on each of them; an exception stops the loop.
     */
    public void stopPush(Context ctx, String action) {
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        if (!BuildInfo.isAvailable()) {
            return;
        }
        this.ensureInit(ctx);
        for (JThirdPlatFormInterface platform : this.thirdPlatforms) {
            platform.stopPush(ctx);
        }
    }
    
    /**
     * Routes an action by comparing it with fixed names, and the first match wins. Each comparison
     * calls equals on the fixed name, so a null action matches nothing and falls through silently.
     * Platform operations run at once on the calling thread, while the six names in the last group
     * are deferred to the executor through dispatch.
     */
    public void dispatchCommand(Context context, String action, Bundle args) {
        String msg = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(action).append(XorStringCodec.xorTransform("").intern()).append(args).toString();
        Logger.d(XorStringCodec.xorTransform("").intern(), msg);
        if (XorStringCodec.xorTransform("").intern().equals(action)) {
            this.handleEvent(context, action, args);
            return;
        }
        if (XorStringCodec.xorTransform("").intern().equals(action)) {
            this.resumePush(context, action);
            return;
        }
        if (XorStringCodec.xorTransform("").intern().equals(action)) {
            this.stopPush(context, action);
            return;
        }
        if (XorStringCodec.xorTransform("").intern().equals(action)) {
            this.clearAll(context, action);
            return;
        }
        if (XorStringCodec.xorTransform("").intern().equals(action)) {
            // A null args bundle skips the clear, because the notification id comes from it; a
            // missing id key reads as 0.
            if (args != null) {
                int notifyId = args.getInt(XorStringCodec.xorTransform("").intern());
                this.clearNotification(context, notifyId, action);
            }
            return;
        }
        if (XorStringCodec.xorTransform("").intern().equals(action)) {
            if (args != null) {
                this.handleRegId(context, args.getString(XorStringCodec.xorTransform("").intern()), action);
            }
            return;
        }
        if (XorStringCodec.xorTransform("").intern().equals(action)) {
            this.fetchRegId(context, args.getString(XorStringCodec.xorTransform("").intern()), action);
            return;
        }
        if (XorStringCodec.xorTransform("").intern().equals(action)) {
            // A missing flag reads as true; enabling triggers a full handleEvent pass, while
            // disabling only clears THIRD_ENABLE and leaves registered platforms as they are.
            boolean enabled = args.getBoolean(XorStringCodec.xorTransform("").intern(), true);
            try {
                JPushConstants.THIRD_ENABLE = enabled;
            } catch (Throwable err) {}
            if (enabled) {
                this.handleEvent(context, action, args);
            }
            return;
        }
        if (XorStringCodec.xorTransform("").intern().equals(action) || XorStringCodec.xorTransform("").intern().equals(action) || XorStringCodec.xorTransform("").intern().equals(action) || XorStringCodec.xorTransform("").intern().equals(action) || XorStringCodec.xorTransform("").intern().equals(action) || XorStringCodec.xorTransform("").intern().equals(action)) {
            this.dispatch(context, action, args, "");
        }
    }
    
    /**
     * ORs every ROM type code into one status byte and adds flags: 0x20 when type 8 is both
     * uploaded and has a regId, 0x40 when type 2 is present, and 0x80 when any vendor type lacks
     * either one. For {8, 2} with type 8 complete and type 2 not uploaded: 0x08, then 0x28, then
     * 0x2A, 0x6A and 0xEA, which as a byte is -22. A null array returns 0.
     */
    public byte computeRomFlags(Context context) {
        byte result = 0;
        String msgTypes = XorStringCodec.xorTransform("").intern();
        this.romTypes = this.getRomTypes(context);
        String tag = XorStringCodec.xorTransform("").intern();
        try {
            if (this.romTypes == null) {
                Logger.i(tag, XorStringCodec.xorTransform("").intern());
                return 0;
            }
            Logger.i(tag, new StringBuilder(msgTypes).append(this.romTypes).toString());
            byte[] types = this.romTypes;
            int len = types.length;
            for (int i = 0; i < len; ++i) {
                byte type = types[i];
                result = (byte) (result | type);
                // Values are read from Sp storage under per-type keys; refreshRegistration resets
                // these same keys to false and null.
                String regId = Sp.get(context, Key.ThirdPush_RegID(type));
                boolean uploaded = Sp.get(context, Key.ThirdPush_RegUpload(type)).booleanValue();
                Logger.i(tag, XorStringCodec.xorTransform("").intern() + type);
                Logger.i(tag, XorStringCodec.xorTransform("").intern() + result);
                Logger.i(tag, XorStringCodec.xorTransform("").intern() + regId);
                Logger.i(tag, XorStringCodec.xorTransform("").intern() + uploaded);
                // Type 8 is already in result from the OR above; the repeated OR leaves the value
                // unchanged.
                if (type == 8) {
                    result = (byte) (result | 8);
                    if (uploaded && !TextUtils.isEmpty(regId)) {
                        result = (byte) (result | 0x20);
                    }
                } else {
                    if (type == 2) {
                        result = (byte) (result | 0x40);
                    }
                    if (!uploaded || TextUtils.isEmpty(regId)) {
                        Logger.i(tag, XorStringCodec.xorTransform("").intern() + result);
                        result = (byte) (result | 0x80);
                        Logger.i(tag, XorStringCodec.xorTransform("").intern() + result);
                    }
                }
            }
        } catch (Throwable t) { }
        Logger.i(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(result).toString());
        return result;
    }
    
    /**
     * Works only when detectRom returns 1: it derives a notification id from pushId, sends it with
     * a fixed action to the receiver and returns 1. Any other device returns -1 and sends nothing.
     */
    public byte sendRomChannel(Context context, String pushId) {
        Logger.d(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        Bundle bundle = new Bundle();
        byte rom = this.detectRom(context);
        if (rom != 1) {
            return -1;
        }
        bundle.putInt(XorStringCodec.xorTransform("").intern(), NotificationUtils.toNotificationId(pushId, 1));
        this.sendActionToReceiver(context, XorStringCodec.xorTransform("").intern(), bundle);
        return 1;
    }
    
    /**
     * Maps the lowercased manufacturer to a ROM type by testing fixed substrings in a fixed order,
     * so the first match wins when a name contains more than one. The code-7 branch returns 7 when
     * checkSupport is true or checkDeviceRom is false, and 2 otherwise; support false with the ROM
     * check true gives 2. No match, or any exception such as a null manufacturer, gives 0.
     */
    public byte detectRom(Context context) {
        try {
            String brand = ActionUtil.getManufacturer().toLowerCase();
            if (brand.contains(XorStringCodec.xorTransform("").intern()) || brand.contains(XorStringCodec.xorTransform("").intern())) {
                return 1;
            }
            if (brand.contains(XorStringCodec.xorTransform("").intern())) {
                return 2;
            }

            if (brand.contains(XorStringCodec.xorTransform("").intern())) {
                return 3;
            }

            if (brand.contains(XorStringCodec.xorTransform("").intern()) || brand.contains(XorStringCodec.xorTransform("").intern()) || brand.contains(XorStringCodec.xorTransform("").intern())) {
                return 4;
            }

            if (brand.contains(XorStringCodec.xorTransform("").intern())) {
                return 5;
            }
            if (brand.contains(XorStringCodec.xorTransform("").intern())) {
                if (this.checkSupport(context) || !this.isCachedRom()) {
                    return 7;
                }
                return 2;
            } else if (brand.contains(XorStringCodec.xorTransform("").intern())) {

                return 16;
            }
        } catch (Throwable t) {}
        return 0;
    }
    
    /**
     * Mutable holder for the four values read by toRomInfo; as an inner class, each instance keeps
     * a reference to the manager.
     */
    class RomInfo {
        String regId;
        String appId;
        int code;
        byte romType;
        
        RomInfo() {
        }
        
        /**
         * Prints appId, code, regId and romType in that order, closed with a brace, for the debug
         * log in toRomInfo.
         */
        @Override
        public String toString() {
            return new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.appId).append(XorStringCodec.xorTransform("").intern()).append(this.code).append(XorStringCodec.xorTransform("").intern() ).append(this.regId).append(XorStringCodec.xorTransform("").intern()).append(this.romType).append('}').toString();
        }
    }

    static {
        // Initializes the static shared state before any instance exists; the maps are plain
        // HashMaps and are never synchronized in this class.
        ThirdPushManager2.bundleKey = "";
        ThirdPushManager2.romTypeMap = new HashMap<String, Byte>();
        ThirdPushManager2.pendingBundles = new HashMap<String, Bundle>();
        registerTimes = new HashMap<JThirdPlatFormInterface, Long>();
        lock = new Object();

        // Registers one platform class name per ROM type code. Class loading is deferred to
        // loadPlatforms, so a name whose class is absent only produces a warning there.
        Byte romType;
        romType = 3;
        ThirdPushManager2.romTypeMap.put(XorStringCodec.xorTransform("").intern(), romType);
        romType = 1;
        ThirdPushManager2.romTypeMap.put(XorStringCodec.xorTransform("").intern(), romType);
        romType = 2;
        ThirdPushManager2.romTypeMap.put(XorStringCodec.xorTransform("").intern(), romType);
        romType = 8;
        ThirdPushManager2.romTypeMap.put(XorStringCodec.xorTransform("").intern(), romType);
        romType = 4;
        ThirdPushManager2.romTypeMap.put(XorStringCodec.xorTransform("").intern(), romType);
        romType = 5;
        ThirdPushManager2.romTypeMap.put(XorStringCodec.xorTransform("").intern(), romType);
        romType = 7;
        ThirdPushManager2.romTypeMap.put(XorStringCodec.xorTransform("").intern(), romType);
        romType = 16;
        ThirdPushManager2.romTypeMap.put(XorStringCodec.xorTransform("").intern(), romType);
        // The only entry with code 6, and the only one whose key comes from a class literal;
        // loadPlatforms tries the plugin loader for it before the app class loader.
        ThirdPushManager2.romTypeMap.put(AsusPushPlatform.class.getName(), (byte) 6);
    }
}
