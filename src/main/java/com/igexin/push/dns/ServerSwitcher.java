package com.igexin.push.dns;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ThreadPool;
import com.igexin.log.core.PushLogger;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.util.PushEnvironment;

import java.util.List;

/**
 * Chooses between the Wi-Fi and the non-Wi-Fi XFR server manager and drives
 * their work when several XFR servers are configured.
 */
public class ServerSwitcher {
	private static final String logTag = XorStringCodec._se_v1("").intern() + ServerSwitcher.class.getName();

    private static ServerSwitcher instance;
    private static int currentMode;

    private ServerSwitcher() {
        if (PushEnvironment.isWifiConnected()) {
            currentMode = XfrConfig.Mode.PRIMARY;
        } else {
            currentMode = XfrConfig.Mode.SECONDARY;
        }
    }

    public static synchronized ServerSwitcher getInstance() {
        if (instance == null) {
            instance = new ServerSwitcher();
        }
        return instance;
    }

    /** Starts the heartbeat task only when multiple XFR servers are configured. */
    public static void start() {
        if (!SDKUrlConfig.hasMultipleXfr()) {
            PushLogger.filelogFormatted(logTag + XorStringCodec._se_v1("").intern(), new Object[0]);
            return;
        }
        final HeartbeatTask heartbeat = HeartbeatTask.getInstance();
        ThreadPool.getInstance().execute(heartbeat, false, true);
    }

    /** Refreshes the manager that matches the current network. */
    public final void reset() {
        if (!SDKUrlConfig.hasMultipleXfr()) return;
        try {
            XfrListManager manager = getActive();
            manager.refresh();
        } catch (Throwable e) {
            PushLogger.logException(e);
        }
    }

    /** Returns the queue for the currently active XFR manager. */
    public final XfrQueue getCache() {
        return getActive().sorter;
    }

    /**
     * Without multiple XFR servers: stops all XFR work and clears both managers.
     * Otherwise: resets both managers and starts the active one again.
     */
    public final void refresh() {
        if (!SDKUrlConfig.hasMultipleXfr()) {
            XfrMultiManager.getInstance().stopTasks();
            XfrSingleManager.getInstance().stopTasks();
            HeartbeatTask.getInstance().shutdown();
            try {
                XfrSingleManager.getInstance().sorter.setEntries(null);
                XfrMultiManager.getInstance().sorter.setEntries(null);
                XfrMultiManager.getInstance().resetToFirst();
                XfrSingleManager.getInstance().resetToFirst();
                XfrMultiManager.getInstance().clear();
            } catch (Throwable e) {
                PushLogger.logException(e);
            }
            return;
        }
        try {
            XfrMultiManager.getInstance().clear();
            XfrMultiManager.getInstance().reset();
            XfrSingleManager.getInstance().reset();
            XfrListManager active = getActive();
            if (active != null) {
                active.startTasks();
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
        }
    }

    /**
     * Returns the manager that matches the current network.
     *
     * <p>If the mode changed since the last call, the other manager's work is stopped.</p>
     */
    public final synchronized XfrListManager getActive() {
        XfrListManager manager;
        if (PushEnvironment.isWifiConnected()) {
            manager = XfrMultiManager.getInstance();
        } else {
            manager = XfrSingleManager.getInstance();
        }
        int newMode = manager.getMode();
        if (newMode != currentMode) {
            if (newMode == XfrConfig.Mode.PRIMARY) {
                XfrSingleManager.getInstance().stopTasks();
            } else if (newMode == XfrConfig.Mode.SECONDARY) {
                XfrMultiManager.getInstance().stopTasks();
            }
        }
        currentMode = newMode;
        return manager;
    }
}
