/*
 * Syncs the SDK version of each registered dispatch action with the server. For every action whose
 * reported version is non-empty and differs from the copy stored in preferences, it sends a
 * protocol packet carrying that version and records the request id against the action key in a
 * shared map. On a finished request the action's current version is written to preferences, so
 * later comparisons treat it as synced; errors and removals leave the stored copy unchanged. After
 * a finished request leaves the map empty, a follow-up dispatch goes to ConnectionController
 * unless SdkProbe's logStatus returns true.
 */
package cn.jiguang.control2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.control3.Logger2;
import cn.jiguang.response.PacketBuilder;
import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.appinfo2.SdkProbe;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 Reports the SDK versions of registered dispatch actions that differ from
 the stored ones, and keeps track of the requests still waiting for an answer.
 */
public class ActionDispatcher {

    /**
     * Holder idiom: the instance is built when the holder class is first initialised by
     * getInstance, and the JVM's class-initialisation rules make that creation happen only once.
     */
    private static final class SingletonHolder {
        private static final ActionDispatcher INSTANCE = new ActionDispatcher();
    }

    public static ActionDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ActionDispatcher() {}

    /**
     * Request id to action key for packets sent but not yet answered; sendAction adds entries, and
     * onRequestFinished, onRequestError and removePending take them out.
     */
    private Map<Long, String> pendingActions = new ConcurrentHashMap<Long, String>();

    /** Returns the SDK version if it is set and differs from the stored one, otherwise "". */
    private String resolveVersion(Context context, String key, String sdkVersion) {
        // Example: stored "1.0", reported "1.1" returns "1.1"; reported "1.0" or empty returns "".
        // With nothing stored, a non-empty reported version differs from it and is returned.
        Setting<String> setting = Setting.stringWithPrefix(key);
        String serverVersion = PrefsStore.get(context, setting);

        if (!TextUtils.isEmpty(sdkVersion) && !sdkVersion.equals(serverVersion)) {
            return sdkVersion;
        }

        String msg = new StringBuilder(Hd0037a65._se_v1("").intern())
                .append(key)
                .append(Hd0037a65._se_v1("").intern())
                .append(TextUtils.isEmpty(sdkVersion) ? Hd0037a65._se_v1("").intern() : sdkVersion)
                .toString();
        Logger2.verbose(Hd0037a65._se_v1("").intern(), msg);
        return "";
    }

    private void sendAction(Context context, short actionId, String version, String actionKey) {
        String msg = new StringBuilder(Hd0037a65._se_v1("").intern())
                .append(actionKey).append(Hd0037a65._se_v1("").intern())
                .append(actionId).append(Hd0037a65._se_v1("").intern())
                .append(version).toString();
        Logger2.debug(Hd0037a65._se_v1("").intern(), msg);

        // The id is taken before sending so the same value can key the pending map once the packet
        // is out.
        long requestId = ReportSender.nextId();
        // Packet carries the action id, the constant 1 and the version resolved as differing.
        byte[] packet = PacketBuilder.buildAuthPacket(actionId, (short) 1, version);
        // The final argument, 10000, is the timeout value for this request.
        ReportSender.getInstance().sendProtocolWithTimeout(context, requestId, 26, 0, packet,
                Hd0037a65._se_v1("").intern(), 10000L);

        // Lets the finish and error callbacks map the id back to the action key.
        pendingActions.put(requestId, actionKey);
    }

    public void dispatchAll(Context context) {
        if (context == null) {
            Logger2.warn(Hd0037a65._se_v1("").intern(),
                    Hd0037a65._se_v1("").intern());
            return;
        }

        HashMap<String, JDispatchAction> actionMap = ActionCenter.dispatchActions;
        // Without registered actions nothing is sent and the pending map stays as it is.
        if (actionMap == null || actionMap.isEmpty()) return;

        for (Map.Entry<String, JDispatchAction> e : actionMap.entrySet()) {
            JDispatchAction action = e.getValue();
            if (action == null) continue;

            String version = action.getSdkVersion(e.getKey());
            // Only actions whose reported version differs from the stored copy are sent; the rest
            // are skipped.
            String needSync = resolveVersion(context, e.getKey(), version);
            if (TextUtils.isEmpty(needSync)) continue;

            short actionId = action.getUserCtrlProperty(e.getKey());
            sendAction(context, actionId, needSync, e.getKey());
        }
    }

    public void onRequestFinished(Context context, long requestId) {
        // An unknown or already removed id only logs, but still falls through to the empty-map
        // check below.
        String actionKey = pendingActions.remove(requestId);
        if (TextUtils.isEmpty(actionKey)) {
            String msg = new StringBuilder(Hd0037a65._se_v1("").intern())
                    .append(requestId).toString();
            Logger2.debug(Hd0037a65._se_v1("").intern(), msg);
        } else {
            String msg = new StringBuilder(Hd0037a65._se_v1("").intern())
                    .append(requestId).append(Hd0037a65._se_v1("").intern())
                    .append(actionKey).toString();
            Logger2.debug(Hd0037a65._se_v1("").intern(), msg);

            // The version is read again from ActionCenter rather than taken from the sent packet;
            // saving it makes the next resolveVersion return "" for this key.
            String value = ActionCenter.getInstance().getSdkVersionOr(actionKey, "");
            if (!TextUtils.isEmpty(value)) {
                PrefsStore.put(context, new Setting[]{Setting.stringWithPrefix(actionKey).setValue(value)});
            } else {
                String warn = new StringBuilder(Hd0037a65._se_v1("").intern())
                        .append(actionKey).toString();
                Logger2.debug(Hd0037a65._se_v1("").intern(), warn);
            }
        }

        // Any request still outstanding stops here, so the follow-up runs only after the last
        // pending request finishes.
        if (pendingActions == null || !pendingActions.isEmpty()) return;

        // The follow-up dispatch happens only when logStatus returns false.
        if (!SdkProbe.getInstance().logStatus(context)) {
            ConnectionController.getInstance().dispatch(context, Hd0037a65._se_v1("").intern(), null);
        }
    }

    public void onRequestError(Context context, long requestId, int errorCode) {
        // The error path never triggers the follow-up dispatch and never stores a version, so the
        // next dispatchAll sends this action again.
        String actionKey = pendingActions.remove(requestId);
        if (TextUtils.isEmpty(actionKey)) {
            String msg = new StringBuilder(Hd0037a65._se_v1("").intern())
                    .append(requestId).toString();
            Logger2.debug(Hd0037a65._se_v1("").intern(), msg);
            return;
        }

        String msg = new StringBuilder(Hd0037a65._se_v1("").intern())
                .append(requestId).append(Hd0037a65._se_v1("").intern())
                .append(actionKey).append(Hd0037a65._se_v1("").intern())
                .append(errorCode).toString();
        Logger2.debug(Hd0037a65._se_v1("").intern(), msg);

        // Nothing more to report when a value is already available
        String value = ActionCenter.getInstance().getSdkVersionOr(actionKey, "");
        if (!TextUtils.isEmpty(value)) return;

        String warn = new StringBuilder(Hd0037a65._se_v1("").intern())
                .append(actionKey).toString();
        Logger2.debug(Hd0037a65._se_v1("").intern(), warn);
    }

    /**
     * Drops the entry without storing a version or checking whether the map is now empty.
     */
    public void removePending(Context context, long requestId) {
        String msg = new StringBuilder(Hd0037a65._se_v1("").intern())
                .append(requestId).toString();
        Logger2.debug(Hd0037a65._se_v1("").intern(), msg);
        pendingActions.remove(requestId);
    }

    /**
     * Runs the same comparison as dispatchAll without sending anything, returning true at the
     * first action that would be sent.
     */
    public boolean hasPendingUpdate(Context context) {
        if (context == null) {
            Logger2.fileWarn(Hd0037a65._se_v1("").intern(),
                    Hd0037a65._se_v1("").intern());
            return false;
        }

        HashMap<String, JDispatchAction> actionMap = ActionCenter.dispatchActions;
        if (actionMap == null || actionMap.isEmpty()) return false;

        for (Map.Entry<String, JDispatchAction> e : actionMap.entrySet()) {
            JDispatchAction action = e.getValue();
            if (action == null) continue;

            String version = action.getSdkVersion(e.getKey());
            String needSync = resolveVersion(context, e.getKey(), version);
            if (!TextUtils.isEmpty(needSync)) return true;
        }

        return false;
    }
}
