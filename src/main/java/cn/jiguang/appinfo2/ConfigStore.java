/*
 * Keeps a small per-key settings store that is shared between the app's main process and one other
 * process named by ServiceRouter. The public handle method decides what to do from the current
 * process name. In the main process it applies incoming bundles to an in-memory map and to
 * PrefsStore. In the other process it fills a bundle with local state. Reads through handleCommand
 * look in the map first and then in PrefsStore, and a JSON miss also starts a background refresh
 * through ActionDispatcher. One shared instance is created lazily by a holder class.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.control2.ConnectionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.report.ReportCache;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.RecordStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ConfigStore {
    private final String logTag = Hd0037a65._se_v1("").intern();

    /**
     * Last non-null context found by resolveContext; later calls that pass null reuse it.
     */
    private Context appContext;

    /**
     * Only ever set to true, so the ReportCache flush in handleSet runs at most once for the
     * instance.
     */
    private boolean started;

    /**
     * Holds a Boolean for the flag key and JSONObjects for the two JSON keys. Readers test the
     * type with instanceof, so a missing or wrongly typed entry falls through to PrefsStore.
     * Background tasks write here while callers read, which is why it is a concurrent map.
     */
    private ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap();

    private ConfigStore() {
        // With null this falls back to AppContext.getContext(); the field may stay null and is
        // resolved again on later calls.
        this.appContext = resolveContext(null);
    }

    /**
     * Tries the given context, then the remembered one, then the global AppContext, and stores any
     * non-null result. It returns null only when all three are null.
     */
    private Context resolveContext(Context context) {
        Context candidate = null;
        if (context != null) {
            candidate = AppContext.fromContext(context);
        }
        if (candidate == null) {
            candidate = this.appContext;
        }
        if (candidate == null) {
            candidate = AppContext.getContext();
        }
        if (candidate != null) {
            this.appContext = candidate;
        }
        return candidate;
    }

    /**
     * A thrown error or a null reply both become an empty Bundle, so callers never receive null.
     */
    private Bundle fetchBundle(Context contextToReport, String id, String packageName) {
        try {
            Bundle result = ActionDispatcher.getInstance().dispatch(contextToReport, Hd0037a65._se_v1("").intern(), id, null, packageName);
            return result == null ? new Bundle() : result;
        } catch (Throwable e) {
            Logger2.error(this.logTag, Hd0037a65._se_v1("").intern() + packageName, e);
            return new Bundle();
        }
    }

    private Bundle fetchBundleFor(String id) {
        Context context = resolveContext(null);
        if (context == null) {
            Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern());
            return new Bundle();
        }
        // The request goes to the process name that ServiceRouter derives for this context, not to
        // the package name.
        return fetchBundle(context, id, ServiceRouter.getProcessName(context));
    }

    /**
     * Copies every bundle entry into a JSONObject, puts it in the map under key, then persists its
     * string form under setting. A null bundle leaves the old value in place. An empty bundle
     * stores an empty JSON object. Without a context the value is kept in memory only.
     */
    private void cacheAndSend(final String key, Bundle bundle, final Setting<String> setting) {
        try {
            if (bundle != null) {
                final JSONObject to = new JSONObject();
                for (String name : bundle.keySet()) {
                    to.put(name, bundle.get(name));
                }
                this.cache.put(key, to);
                Context context = resolveContext(null);
                if (context != null) {
                    PrefsStore.put(context, new Setting[] { setting.setValue(to.toString()) });
                }
                Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern() + to.toString());
            }
        } catch (Throwable e) {
            Logger2.error(this.logTag, Hd0037a65._se_v1("").intern(), e);
        }
    }

    /**
     * Runs in the tagged process and picks one of four actions by hash code followed by equals. An
     * unknown key returns the bundle unchanged, with null replaced by an empty Bundle.
     */
    private Bundle collectLocal(Context context, String key, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Stays 65535 when no key matches, so the second switch runs no case.
        char c = 65535;
        switch (key.hashCode()) {
            case -164104770:
                if (key.equals(Hd0037a65._se_v1("").intern())) {
                    c = 0;
                    break;
                }
                break;
            case -120754055:
                if (key.equals(Hd0037a65._se_v1("").intern())) {
                    c = 1;
                    break;
                }
                break;
            case -24181482:
                if (key.equals(Hd0037a65._se_v1("").intern())) {
                    c = 2;
                    break;
                }
                break;
            case 781805572:
                if (key.equals(Hd0037a65._se_v1("").intern())) {
                    c = 3;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                boolean isReady = ConnectionController.getInstance().isReady();
                Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern() + isReady);
                bundle.putBoolean(Hd0037a65._se_v1("").intern(), isReady);
                break;
            case 1:
                // This action only stops the service and adds nothing to the returned bundle.
                RecordStore.stopService(context);
                break;
            case 2:
                Object config = cn.jiguang.dispatch2.ActionDispatcher.dispatchAction(context, Hd0037a65._se_v1("").intern(), null);
                Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern() + config);
                // A reply of any other type is logged but not merged.
                if (config instanceof Bundle) {
                    bundle.putAll((Bundle)config);
                }
                break;
            case 3:
                Object obj = cn.jiguang.dispatch2.ActionDispatcher.dispatchAction(context, Hd0037a65._se_v1("").intern(), null);
                Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern() + obj);
                // A JSONObject reply is passed back in string form; any other reply is dropped.
                if (obj instanceof JSONObject) {
                    bundle.putString(Hd0037a65._se_v1("").intern(), obj.toString());
                    break;
                }
                break;
        }
        return bundle;
    }

    /**
     * Runs the dispatch on TaskExecutor, so the caller does not wait, and the reply is discarded.
     * The catch covers only scheduling; an error inside run is not caught here.
     */
    private void dispatchAsync(final Context contextToReport, final String key, final Bundle bundle, final String packageName) {
        try {
            TaskExecutor.execute(Hd0037a65._se_v1("").intern(), new Runnable() {

                public void run() {
                    ActionDispatcher.getInstance().dispatch(contextToReport, Hd0037a65._se_v1("").intern(), key, bundle, packageName);
                }
            });
        } catch (Throwable e) {
            Logger2.error(this.logTag, Hd0037a65._se_v1("").intern() + packageName, e);
        }
    }

    private void dispatchWithContext(String str, Bundle bundle) {
        Context contextToDispatch = resolveContext(null);
        if (contextToDispatch == null) {
            Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern());
            return;
        }
        // Targets the ServiceRouter process, whereas the public dispatch targets the package name.
        dispatchAsync(contextToDispatch, str, bundle, ServiceRouter.getProcessName(contextToDispatch));
    }

    /**
     * The id is used only for the map lookup; the stored fallback is always boolOption01. A null
     * stored value fails when it is unboxed, and like any other error or a missing context it
     * yields false.
     */
    private boolean readBoolean(String id) {
        try {
            Context context = resolveContext(null);
            if (context == null) {
                Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern());
                return false;
            }
            Object obj = this.cache.get(id);
            if (obj instanceof Boolean) {
                Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern() + obj);
                return ((Boolean)obj).booleanValue();
            }
            Boolean result = PrefsStore.get(context, Setting.boolOption01());
            Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern() + result);
            return result;
        } catch (Throwable th) {
            Logger2.error(this.logTag, Hd0037a65._se_v1("").intern(), th);
            return false;
        }
    }

    // Returns the cached value, else the stored one, and refreshes it in the background.
    private Object loadJson(final String key, final Setting<String> setting) {
        try {
            Context context = resolveContext(null);
            if (context == null) {
                Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern());
                return null;
            }
            Logger2.verbose(this.logTag, Hd0037a65._se_v1("").intern() + key);
            Object obj = this.cache.get(key);
            if (obj instanceof JSONObject) {
                Logger2.verbose(this.logTag, Hd0037a65._se_v1("").intern() + obj);
                return obj;
            }
            // Scheduled before the stored value is read, so this call may return a value older
            // than the one the task later caches. After the task fills the map, later calls return
            // the map value and no longer refresh.
            TaskExecutor.execute(Hd0037a65._se_v1("").intern(), new Runnable() {

                public void run() {
                    refreshValue(key, setting);
                }
            });
            String json = (String)PrefsStore.get(context, setting);
            Logger2.verbose(this.logTag, Hd0037a65._se_v1("").intern() + json);
            // An empty stored string gives null; malformed JSON throws and also ends in null.
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
            return null;
        } catch (Throwable th) {
            Logger2.error(this.logTag, Hd0037a65._se_v1("").intern(), th);
            return null;
        }
    }

    private Object readPrimary(String str) {
        // Uses stringOption19, the same setting that handleSet writes for its fourth key.
        return loadJson(str, Setting.stringOption19());
    }

    private Object readSecondary(String str) {
        // Uses stringOption20, the same setting that handleSet writes for its third key.
        return loadJson(str, Setting.stringOption20());

    }

    private void refreshValue(final String key, final Setting<String> setting) {
        try {
            // fetchBundleFor returns an empty Bundle on failure, so a failed fetch still stores an
            // empty JSON object for the key.
            cacheAndSend(key, fetchBundleFor(key), setting);
        } catch (Throwable th) {
            Logger2.error(this.logTag, Hd0037a65._se_v1("").intern(), th);
        }
    }

    /**
     * Runs in the main process and uses the same key matching as collectLocal. It always returns
     * null, whatever it stores.
     */
    private Bundle handleSet(Context context, String key, Bundle bundle) {
        char c = 65535;
        switch (key.hashCode()) {
            case -164104770:
                if (key.equals(Hd0037a65._se_v1("").intern())) {
                    c = 0;
                    break;
                }
                break;
            case -120754055:
                if (key.equals(Hd0037a65._se_v1("").intern())) {
                    c = 1;
                    break;
                }
                break;
            case -24181482:
                if (key.equals(Hd0037a65._se_v1("").intern())) {
                    c = 2;
                    break;
                }
                break;
            case 781805572:
                if (key.equals(Hd0037a65._se_v1("").intern())) {
                    c = 3;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                if (bundle != null) {
                    boolean z2 = bundle.getBoolean(Hd0037a65._se_v1("").intern(), false);
                    // A later false value is stored but does not reset started, so the flush
                    // cannot repeat.
                    if (z2 && !this.started) {
                        this.started = true;
                        ReportCache.getInstance().flush();
                    }
                    // Both the map and PrefsStore are updated, so readBoolean gets the same answer
                    // from either source.
                    this.cache.put(key, z2);
                    PrefsStore.put(context, new Setting[] { Setting.boolOption01().setValue(z2) });
                    Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern() + z2);
                }
                break;
            case 1:
                // This key goes to RecordStore and is not placed in the map.
                RecordStore.setCachedBundle(context, bundle);
                break;
            case 2:
                cacheAndSend(key, bundle, Setting.stringOption20());
                break;
            case 3:
                cacheAndSend(key, bundle, Setting.stringOption19());
                break;
        }
        return null;
    }

    public static ConfigStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sends to the process named by the package name, on a background task.
     */
    public void dispatch(String str, Bundle bundle) {
        Context context = resolveContext(null);
        if (context == null) {
            Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern());
        } else {
            dispatchAsync(context, str, bundle, context.getPackageName());
        }
    }

    public Bundle handle(Context ctx, String id, Bundle params) {
        Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern() + id);
        Context context = resolveContext(ctx);
        if (context == null) {
            Logger2.debug(this.logTag, Hd0037a65._se_v1("").intern());
            return null;
        }
        // When the tagged name equals the package name, the main-process branch wins because it is
        // checked first. Any other process gets null.
        String processName = AppUtils.getProcessName(context);
        String storeTag = ServiceRouter.getProcessName(context);
        // Main process: store the values handed over
        if (context.getPackageName().equals(processName)) {
            return handleSet(context, id, params);
        }
        // Tagged process: collect the values to hand back
        if (!TextUtils.isEmpty(processName) && processName.equals(storeTag)) {
            return collectLocal(context, id, params);
        }
        return null;
    }

    /**
     * 67 reads the flag as a boxed Boolean, 68 and 94 read the primary JSON, 91 reads the
     * secondary JSON, and any other value returns null. For 94 the first two checks pass and 91
     * does not match, so execution falls through to readPrimary.
     */
    public Object handleCommand(int command) {
        if (command != 67) {
            if (command != 68) {
                if (command == 91) {
                    return readSecondary(Hd0037a65._se_v1("").intern());
                }
                if (command != 94) {
                    return null;
                }
            }
            return readPrimary(Hd0037a65._se_v1("").intern());
        }
        return readBoolean(Hd0037a65._se_v1("").intern());
    }

    public void init() {
        // Sends an empty bundle to the tagged process asynchronously; the reply is not used here.
        dispatchWithContext(Hd0037a65._se_v1("").intern(), new Bundle());
    }

    /**
     * The instance is created when getInstance first loads this class, which makes creation lazy
     * and thread-safe through class initialisation.
     */
    private static final class InstanceHolder {
        private static final ConfigStore INSTANCE = new ConfigStore();
    }
}
