/*
 * Sends the bundle built by SetSyncManager to the core service once per process through
 * PushServiceManager.dispatchAction, replacing a null bundle with an empty one.
 */
package cn.jiguang.sync;

import android.content.Context;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control.SetSyncManager;
import cn.jiguang.pushcore.PushServiceManager;

// Started at init: hands the host's page sets (SetSyncManager) to the core service once.
public class SyncManager {
    private static final SyncManager instance = new SyncManager();
    private volatile boolean started;

    public static SyncManager getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        // A null context returns without marking started, so a later call can still send.
        if (started || context == null) return;
        // Set before sending, so a throw from buildBundle or the dispatch still counts as started
        // and is not retried.
        started = true;
        Bundle bundle = SetSyncManager.getInstance().buildBundle();
        PushServiceManager.dispatchAction(context, XorStringCodec._se_v1("").intern(), bundle == null ? new Bundle() : bundle);
    }

    public boolean isStarted() {
        return started;
    }
}
