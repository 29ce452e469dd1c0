package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.vivo.push.command.CommandDispatchTask;
import com.vivo.push.model.ClientState;
import com.vivo.push.sdk.PushMessageCallback;
import com.vivo.push.util.AppInfoUtil;
import com.vivo.push.util.ClientStateLoader;
import com.vivo.push.util.LogUtil;
import com.vivo.push.util.PushSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's state in the app: its context, the host's callback, the results of pending requests. */
public final class PushClientManager {
    private static final String TAG = "PushClientManager";
    private static final PushClientManager INSTANCE = new PushClientManager();

    private Context context;
    private PushMessageCallback callback;
    private final ConcurrentHashMap<String, Integer> results = new ConcurrentHashMap<>();

    private PushClientManager() {
    }

    public static PushClientManager getInstance() {
        return INSTANCE;
    }

    /** Called by the host app (or the receiver) with its context and callback. */
    public final synchronized void initialize(Context context, PushMessageCallback pushMessageCallback) {
        if (context != null) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
            PushSettings.getInstance().init(this.context);
        }
        if (pushMessageCallback != null) {
            this.callback = pushMessageCallback;
        }
    }

    public final Context getContext() {
        return this.context;
    }

    public final PushMessageCallback getCallback() {
        return this.callback;
    }

    /** Hands a command to the push service: gated on the client state by CommandDispatchTask. */
    public final void sendCommand(PushCommand pushCommand) {
        CommandDispatchTask task = new CommandDispatchTask(pushCommand);
        task.setContext(this.context);
        task.run();
    }

    public final void notifyResult(String requestId, int code) {
        LogUtil.debug(TAG, "result " + requestId + " = " + code);
        if (requestId != null) {
            this.results.put(requestId, code);
        }
    }

    public final void notifyResult(int sequence, int code) {
        notifyResult(String.valueOf(sequence), code);
    }

    /** Drops the results of pending requests: nothing delivers them once the receiver is off. */
    public final void clearCallbacks() {
        this.results.clear();
    }

    public final void updateLocalAliases(List<String> aliases) {
        PushSettings.getInstance().putString(PushSettings.KEY_ALIASES, android.text.TextUtils.join(",", new ArrayList<>(aliases)));
    }

    public final void updateLocalTag(String tag) {
        PushSettings.getInstance().putString(PushSettings.KEY_TAG, tag);
    }

    /** Messages are checked against a signature when the app carries the push public key. */
    public final boolean isVerifyEnabled() {
        return this.context != null && AppInfoUtil.getPublicKey(this.context) != null;
    }

    /** The version code of the push service app, -1 when there is none. */
    public final long getPushServiceVersion() {
        ClientState clientState = this.context == null ? null : ClientStateLoader.load(this.context);
        if (clientState == null) {
            return -1L;
        }
        try {
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(clientState.getTargetPackage(), 0);
            return packageInfo.getLongVersionCode();
        } catch (Exception e) {
            return -1L;
        }
    }

    public final void enableDebugMode() {
        LogUtil.setDebug(true);
    }

    public final boolean isPushEnabled() {
        return this.context != null && com.vivo.push.cache.ClientConfigManagerImpl.getInstance(this.context).isEnablePush();
    }
}
