/*
 * Answers IDataShare calls from other processes: execute passes the event to JCoreManager.onEvent
 * and returns its Bundle, and onAction dispatches the action to the push service. The static side
 * keeps the connections toward other processes, keyed by process name. isBinding reads true from a
 * setBinding call until the next init.
 */
package cn.jpush.android.service;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.jiguang.android.IDataShare;
import cn.jiguang.api.JCoreManager;
import cn.jiguang.pushcore.PushServiceManager;

// The core service's side of IDataShare (returned by JCommonService.onBind), and the registry of the
// connections that other processes hold to it, by process name.
public class DataShare extends IDataShare.Stub {
    /**
     * ConcurrentHashMap rejects null keys and values, hence the null checks in getInstance and
     * init. A second init for the same name replaces the first connection.
     */
    private static final Map<String, IDataShare> shares = new ConcurrentHashMap<>();
    private static volatile boolean binding;

    public static IDataShare getInstance(String processName) {
        return processName == null ? null : shares.get(processName);
    }

    public static void init(IDataShare share, String processName) {
        // Cleared even when share or processName is null, so a failed bind also ends the binding
        // state.
        binding = false;
        if (share != null && processName != null) shares.put(processName, share);
    }

    public static boolean isBinding() {
        return binding;
    }

    public static void setBinding() {
        binding = true;
    }

    @Override
    public Bundle execute(String extra, String action, Bundle bundle) {
        Object result = JCoreManager.onEvent(JCoreManager.getAppContext(null), extra, 0, action, bundle);
        // Any non-Bundle result, null included, becomes an empty Bundle, so the caller never
        // receives null.
        return result instanceof Bundle ? (Bundle) result : new Bundle();
    }

    @Override
    public void onAction(String extra, String action, Bundle bundle) {
        PushServiceManager.dispatchToService(JCoreManager.getAppContext(null), action, bundle);
    }
}
