/*
 * Routes events, packets, timeouts and queries to a map of JDispatchAction modules keyed by action
 * name, and combines their answers into flags, version strings and status arrays. The map lives in
 * the static dispatchActions field. It is filled from ActionManager when the singleton is first
 * built through getInstance, and registerAction can add more modules by class name later. Incoming
 * packets go to the module that the request id's Protocol names, or else to every module that
 * supports the command. Events reach every module and then a broadcast limited to the app's own
 * package. Most queries walk the map and either take the first module that answers or OR together
 * every module's answer.
 */
package cn.jiguang.control2;

import static apkmanager.stringen.v1.XorStringCodec.xorTransform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.api.JDispatchAction;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.control3.Logger2;
import cn.jiguang.response.PacketHeader;
import cn.jiguang.push.PushAction;
import cn.jiguang.report3.ReportTask;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.util.AppUtils;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class ActionCenter {
    /**
     * Stays null until the singleton's constructor runs, so getInstance must be called before any
     * method here reads the map. It is static and public, so a module added through registerAction
     * is seen by every caller.
     */
    public static HashMap<String, JDispatchAction> dispatchActions = null;

    private ActionCenter() {
        // The map comes from ActionManager, and PushAction is registered after it. Because
        // registerAction skips a key that is already present, an entry ActionManager supplied
        // under the same key keeps its place.
        dispatchActions = ActionManager.getDispatchActionMap();
        String str = xorTransform("").intern() + dispatchActions;
        Logger2.d(xorTransform("").intern(), str);
        str = xorTransform("").intern() + dispatchActions.size();
        Logger2.d(xorTransform("").intern(), str);
        String _PushActionName = PushAction.class.getCanonicalName();
        String _JSAction = xorTransform("").intern();
        // Reflection builds a new PushAction, so that class needs a public no-argument
        // constructor, or the failure is only logged.
        registerAction(_JSAction, _PushActionName);
    }

    /**
     * Class initialization runs the constructor only once, on the first getInstance call, and the
     * JVM serializes that initialization across threads.
     */
    private static final class InstanceHolder {
        private static final ActionCenter INSTANCE = new ActionCenter();
    }

    public static ActionCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Packs a three-part version into one int, with 8 bits for each lower part. For example, parts
     * 3, 2 and 1 give (3<<16)+(2<<8)+1 = 196608+512+1 = 197121. Empty or null gives 0.
     */
    private static int parseVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        // At least three numeric parts are needed; otherwise the array index or parseInt throws,
        // and no caller here catches that.
        String[] versions = version.split(xorTransform("").intern());
        return (Integer.parseInt(versions[0]) << 16) + (Integer.parseInt(versions[1]) << 8)
                + Integer.parseInt(versions[2]);
    }

    private void dispatchIntent(Context context, int event, int netType, String status) {
        try {
            String _BroadcastName = xorTransform("").intern();
            String _BroadcastName2 = xorTransform("").intern();
            Intent intent = null;
            // Only event 0 together with netType 0 sends the status extra. Event 0 with any other
            // netType, and any event other than -1, 0 or 1, builds no intent, so nothing is
            // broadcast.
            if (event == 0 && netType == 0) {
                intent = new Intent(_BroadcastName2);
                String extra_name = xorTransform("").intern();
                intent.putExtra(extra_name, status);
            } else if (event == -1 || event == 1) {
                intent = new Intent(_BroadcastName);
                String _key = xorTransform("").intern();
                if (event == -1) {
                    // Event -1 maps to false and event 1 maps to true under the same extra key.
                    intent.putExtra(_key, false);
                } else {
                    intent.putExtra(_key, true);
                }
            }
            if (null != intent) {
                String _PackageName = context.getPackageName();
                // Both the category and the target package are the app's own package, so the
                // broadcast goes only to receivers inside this app.
                intent.addCategory(_PackageName);
                intent.setPackage(_PackageName);
                AppUtils.sendBroadcastSafely(context, intent);
            }
        } catch (Throwable th) {
            String str = xorTransform("").intern() + th.getMessage();
            Logger2.w(xorTransform("").intern(), str);
        }
    }

    public Object fetchData(Context context, String actionKey, int dataCmd) {
        // When SDK_VERSION_INT is 284 or lower, no module is asked at all.
        if (JConstants.SDK_VERSION_INT <= 284) return null;
        JDispatchAction dispatchAction = dispatchActions.get(actionKey);
        Object result = null;
        if (null != dispatchAction) {
            result = dispatchAction.getDataByCmd(context, dataCmd);
            if (null != result) return result;
            else {
                String str = new StringBuffer()
                        .append(actionKey).append(xorTransform("").intern())
                        .append(result).append(xorTransform("").intern())
                        .append(dataCmd).toString();
                Logger2.v(xorTransform("").intern(), str);
            }
        } else {
            String str = new StringBuffer()
                    .append(actionKey).append(xorTransform("").intern()).toString();
            Logger2.v(xorTransform("").intern(), str);
        }
        // The result is null when the key is unknown, when the module returns null, or when the
        // version gate applies.
        return null;
    }

    public JSONArray collectStatus(Context context) {
        JSONArray jsonArray = new JSONArray();
        // The first element is always present, even below the version gate. It packs 1 with the
        // SDK name flag and the push core state.
        long storage = ReportTask.BitPacker.pack(
                1,
                ReportTask.getSdkNameFlag(),
                ReportTask.getPushCoreState()
        );
        jsonArray.put(storage);

        if (JConstants.SDK_VERSION_INT <= 284) return jsonArray;

        Set<Map.Entry<String, JDispatchAction>> actionSet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : actionSet) {
            try {
                JDispatchAction action = entry.getValue();
                // Each module is asked for three data commands. A module is added only when all
                // three answers are Integers, and then its packed triple becomes one more array
                // element.
                Object open = action.getDataByCmd(context, 0x7533);
                if (open instanceof Integer) {
                    Object priority = action.getDataByCmd(context, 0x7534);
                    Object status = action.getDataByCmd(context, 0x7535);
                    if (priority instanceof Integer && status instanceof Integer) {
                        storage = ReportTask.BitPacker.pack(
                                (int) open,
                                (int) priority,
                                (int) status
                        );
                        jsonArray.put(storage);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return jsonArray;
    }

    public void onEvent(Context context, int event, int netType, String status) {
        Set<Map.Entry<String, JDispatchAction>> actionSet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : actionSet) {
            JDispatchAction dispatchAction = entry.getValue();
            if (null != dispatchAction) {
                // Each module gets its own map key along with the event, so a module registered
                // under two keys hears the event twice.
                dispatchAction.onEvent(context, entry.getKey(), event, netType, status);
            }
        }
        // The broadcast runs after every module has been told, whether or not any module exists.
        dispatchIntent(context, event, netType, status);
    }

    public void handlePacket(Context context, PacketHeader packetHeader, ByteBuffer buffer) {
        String TAG = xorTransform("").intern();

        if (null == packetHeader) {
            String str = xorTransform("").intern();
            Logger2.w(TAG, str);
            return;
        }
        // A Protocol found for the rid means this packet answers a request this process sent.
        // Otherwise it is treated as a packet nobody asked for.
        Protocol protocol = ReportSender.getInstance().getProtocol(packetHeader.rid);
        if (null != protocol) {
            String str = new StringBuffer()
                    .append(xorTransform("").intern())
                    .append(protocol).toString();
            Logger2.d(TAG, str);
            JDispatchAction dispatchAction = dispatchActions.get(protocol.desc);
            if (null != dispatchAction) {
                // The reply goes only to the module named by protocol.desc, together with the
                // header that was stored for the request.
                dispatchAction.dispatchMessage(context, protocol.desc, packetHeader.command, packetHeader.version, packetHeader.rid, protocol.header, buffer);
            }
            Bundle bundle = new Bundle();
            String _key = xorTransform("").intern();
            bundle.putLong(_key, packetHeader.rid);
            String _JCommonAction = xorTransform("").intern();
            // ConnectionController is told about the rid even when no module matches
            // protocol.desc.
            ConnectionController.getInstance().dispatch(context, _JCommonAction, bundle);
        } else {
            Set<Map.Entry<String, JDispatchAction>> entrySet = dispatchActions.entrySet();
            for (Map.Entry<String, JDispatchAction> entry : entrySet) {
                JDispatchAction dispatchAction = entry.getValue();
                if (null != dispatchAction) {
                    boolean isSupport = dispatchAction.isSupportedCMD(entry.getKey(), packetHeader.command);
                    if (isSupport) {
                        // A packet nobody asked for may reach several modules. Each gets -1L in
                        // place of a stored request header.
                        dispatchAction.dispatchMessage(context, entry.getKey(), packetHeader.command, packetHeader.version, packetHeader.rid, -1L, buffer);
                    }
                }
            }
        }
    }

    public void dispatchTimeOut(Context context, String act, long sid, int command) {
        String TAG = xorTransform("").intern();
        if (!TextUtils.isEmpty(act)) {
            String _JCommonAction = xorTransform("").intern();
            // Timeouts for the common action are handled here and never go to the map. Command 26
            // reports error -994 for the request id, command 41 sends an empty bundle to
            // ConnectionController, and any other command is dropped.
            if (act.equals(_JCommonAction)) {
                switch (command) {
                    case 26:
                        ActionDispatcher.getInstance().onRequestError(context, sid, -994);
                        break;
                    case 41:
                        Logger2.fileDebug(TAG, "");
                        Bundle bundle = new Bundle();
                        ConnectionController.getInstance().dispatch(context, "", bundle);
                        break;
                }
                return;
            }
        }
        // An empty or null act skips the common-action check and is looked up in the map directly.
        // With no match it only produces a warning.
        JDispatchAction dispatchAction = dispatchActions.get(act);
        if (null != dispatchAction) {
            dispatchAction.dispatchTimeOutMessage(context, act, sid, command);
        } else {
            String str = "" + act;
            Logger2.w(TAG, str);
        }
    }

    public void dispatchAction(Context context, String module, Bundle data) {
        String TAG = xorTransform("").intern();
        if (null == data) {
            String str = xorTransform("").intern();
            Logger2.fileWarn(TAG, str);
            return;
        }

        if (TextUtils.isEmpty(module)) {
            String str = xorTransform("").intern();
            Logger2.fileWarn(TAG, str);
            return;
        }
        String moreHelp = xorTransform("").intern();
        // Any module name that is a substring of this constant, including the whole constant, is
        // replaced by the constant. That way several short names reach one map entry.
        if (moreHelp.contains(module)) {
            module = moreHelp;
        }

        JDispatchAction dispatchAction = dispatchActions.get(module);
        if (null == dispatchAction) {
            String str = xorTransform("").intern() + module;
            Logger2.fileWarn(TAG, str);
            return;
        }

        // The action name comes from the bundle, so a bundle without that key passes null to
        // onActionRun.
        String act = data.getString(xorTransform("").intern());
        dispatchAction.onActionRun(context, module, act, data);
    }

    public void registerAction(String act, String className) {
        String registeredPrefix = xorTransform("").intern();
        String str = new StringBuffer()
                .append(xorTransform("").intern()).append(act)
                .append(xorTransform("").intern()).append(className).toString();
        Logger2.d(xorTransform("").intern(), str);
        // The log line is written before this check, so a rejected registration still shows up in
        // the debug log.
        if (TextUtils.isEmpty(className)) {
            return;
        }
        // The first registration for a key wins, and later ones with other class names are
        // ignored.
        if (dispatchActions.containsKey(act)) {
            str = xorTransform("").intern();
            Logger2.d(xorTransform("").intern(), str);
            return;
        }

        try {
            Class<?> clazz = Class.forName(className);
            // newInstance needs an accessible no-argument constructor. Any failure, from class
            // lookup to construction, is caught and only logged.
            Object instance = clazz.newInstance();
            // A class that is not a JDispatchAction is built but never stored.
            if (instance instanceof JDispatchAction) {
                JDispatchAction dispatchAction = (JDispatchAction) instance;
                dispatchActions.put(act, dispatchAction);
                str = "" + registeredPrefix + instance.getClass().getName();
                Logger2.d(xorTransform("").intern(), str);
            } else {
                str = xorTransform("").intern();
                Logger2.w(xorTransform("").intern(), str);
            }
        } catch (Throwable throwable) {
            String str2 = xorTransform("").intern()
                    + className + xorTransform("").intern() + throwable;
            Logger2.fileWarn(xorTransform("").intern(), str2);
        }
    }

    public boolean checkAction(int cmd) {
        String TAG = xorTransform("").intern();
        // Returns false as soon as any module rejects the command, and true when every module
        // accepts it or the map is empty.
        for (Map.Entry<String, JDispatchAction> entry : dispatchActions.entrySet()) {
            JDispatchAction dispatchAction = entry.getValue();
            if (null != dispatchAction) {
                try {
                    String str = xorTransform("").intern()
                            + cmd + xorTransform("").intern() + entry.getKey()
                            + xorTransform("").intern() + dispatchAction.checkAction(entry.getKey(), cmd);
                    Logger2.fileDebug(TAG, str);
                    if (!dispatchAction.checkAction(entry.getKey(), cmd)) return false;
                } catch (Throwable e) {
                    String str = xorTransform("").intern() + e.getMessage();
                    Logger2.w(TAG, str);
                }
            }
        }
        return true;
    }

    public boolean hasAction(String actionKey) {
        JDispatchAction dispatchAction = dispatchActions.get(actionKey);
        return dispatchAction != null;
    }

    public byte getBeforeLoginByte(Context context) {
        Set<Map.Entry<String, JDispatchAction>> entrySet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : entrySet) {
            JDispatchAction dispatchAction = entry.getValue();
            if (null != dispatchAction) {
                // Returns the first Byte any module gives, in the map's iteration order, or 0 when
                // none does.
                Object object = dispatchAction.beforLogin(context, entry.getKey(), 30, xorTransform("").intern());
                if (object instanceof Byte) {
                    return (byte) object;
                }
            }
        }
        return 0;
    }

    public String getSdkVersionByPriority(int priority) {
        Set<Map.Entry<String, JDispatchAction>> entrySet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : entrySet) {
            JDispatchAction dispatchAction = entry.getValue();
            if (null != dispatchAction) {
                // Takes the first module, in iteration order, whose registration priority matches,
                // and returns "" when none does.
                if (priority == dispatchAction.getRegPriority(entry.getKey())) {
                    return dispatchAction.getSdkVersion(entry.getKey());
                }
            }
        }
        return "";
    }

    public String getSdkVersionOr(String action, String defaultValue) {
        JDispatchAction dispatchAction = dispatchActions.get(action);
        String version;
        if (dispatchAction != null) {
            version = dispatchAction.getSdkVersion(action);
            // Both an unknown action and an empty version fall back to defaultValue, and each case
            // is logged.
            if (!TextUtils.isEmpty(version))
                return version;
            else {
                String str = "" + action + xorTransform("").intern() + version;
                Logger2.v(xorTransform("").intern(), str);
            }
        } else {
            String str = "" + action + xorTransform("").intern();
            Logger2.v(xorTransform("").intern(), str);
        }
        return defaultValue;
    }

    public short getRegFlags() {
        short flag = 0;
        Set<Map.Entry<String, JDispatchAction>> entrySet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : entrySet) {
            JDispatchAction dispatchAction = entry.getValue();
            if (null != dispatchAction) {
                // ORs together the registration flags of every module. For example, flags 0x01 and
                // 0x04 give 0x05.
                short f = dispatchAction.getRegFlag(entry.getKey());
                if (0 != f) {
                    flag |= f;
                }
            }
        }
        return flag;
    }

    public String getBeforeLoginString(Context context) {
        Set<Map.Entry<String, JDispatchAction>> entrySet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : entrySet) {
            JDispatchAction dispatchAction = entry.getValue();
            if (null != dispatchAction) {
                // This uses the same query as getBeforeLoginByte but keeps the first String answer
                // instead. It returns "" when no module gives a String.
                Object object = dispatchAction.beforLogin(context, entry.getKey(), 30, xorTransform("").intern());
                if (object instanceof String) {
                    return (String) object;
                }
            }
        }
        return "";
    }

    public short getLoginFlags() {
        short flag = 0;
        Set<Map.Entry<String, JDispatchAction>> entrySet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : entrySet) {
            JDispatchAction dispatchAction = entry.getValue();
            if (null != dispatchAction) {
                // ORs together the login flags of every module, the same way getRegFlags combines
                // registration flags.
                short f = dispatchAction.getLoginFlag(entry.getKey());
                if (0 != f) {
                    flag |= f;
                }
            }
        }
        return flag;
    }

    public Map<Integer, Bundle> getPInfoMap() {
        Map<Integer, Bundle> map = new HashMap<>();
        for (Map.Entry<String, JDispatchAction> entry : dispatchActions.entrySet()) {
            JDispatchAction action = entry.getValue();
            Bundle bundle = action.getPInfo(entry.getKey());
            if (null != bundle) {
                // Only bundles with a positive tag are kept. When two modules report the same tag,
                // the one iterated later replaces the earlier one.
                int pTag = bundle.getInt(xorTransform("").intern(), 0);
                if (pTag > 0) {
                    map.put(pTag, bundle);
                }
            }
        }
        return map;
    }

    public String getRegVersions() {
        StringBuilder sb = new StringBuilder();
        // Starting at 3 means the output always has slots 0 to 3, even when no module reports a
        // higher priority.
        short priorityMax = 3;
        Set<Map.Entry<String, JDispatchAction>> entrySet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : entrySet) {
            JDispatchAction dispatchAction = entry.getValue();
            short priority = dispatchAction.getRegPriority(entry.getKey());
            if (priorityMax < priority) {
                priorityMax = priority;
            }
        }

        String str = new StringBuffer()
                .append(xorTransform("").intern())
                .append(priorityMax).toString();
        Logger2.d(xorTransform("").intern(), str);
        str = xorTransform("").intern();
        // Slots run from 0 to the highest priority. For example, with modules at priorities 0 and
        // 5, slots 0 to 5 are written, and slots 1, 2 and 4 stay empty between separators.
        for (int i = 0; i <= priorityMax; i++) {
            String version = "";
            // Slot 3 is always filled from PushServiceManager
            if (i == 3) {
                version = PushServiceManager.currentProcess;
            } else {
                // A priority without an action keeps its slot, empty
                for (Map.Entry<String, JDispatchAction> entry : entrySet) {
                    JDispatchAction dispatchAction = entry.getValue();
                    short priority = dispatchAction.getRegPriority(entry.getKey());
                    if (priority == i) {
                        version = dispatchAction.getSdkVersion(entry.getKey());
                        break;
                    }
                }
            }
            sb.append(version);
            sb.append(str);
        }
        // Drops the last character appended, so with a one-character separator nothing trails the
        // last slot.
        if (sb.length() > 0) sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    public String getLogVersions() {
        StringBuilder sb = new StringBuilder();
        // The process version always comes first, as a packed int from parseVersion.
        sb.append(parseVersion(PushServiceManager.currentProcess));
        String str = xorTransform("").intern();
        sb.append(str);

        // Starting at 0 means that when no module has a log priority, the loop below adds nothing
        // and only the process version remains after trimming.
        short logPriorityMax = 0;
        Set<Map.Entry<String, JDispatchAction>> entrySet = dispatchActions.entrySet();
        for (Map.Entry<String, JDispatchAction> entry : entrySet) {
            JDispatchAction dispatchAction = entry.getValue();
            short logPriority = dispatchAction.getLogPriority(entry.getKey());
            logPriorityMax = (short) Math.max(logPriorityMax, logPriority);
        }

        String msg = new StringBuffer()
                .append(xorTransform("").intern())
                .append(logPriorityMax).toString();
        Logger2.d(xorTransform("").intern(), msg);

        // Unlike getRegVersions, a priority with no module adds no slot. For example, log
        // priorities 1 and 3 give the process version, the version at 1 and the version at 3, with
        // no gap.
        for (int i = 1; i <= logPriorityMax; i++) {
            for (Map.Entry<String, JDispatchAction> entry : entrySet) {
                JDispatchAction dispatchAction = entry.getValue();
                short p = dispatchAction.getLogPriority(entry.getKey());
                if (p == i) {
                    int version =
                            parseVersion(dispatchAction.getSdkVersion(entry.getKey()));
                    sb.append(version);
                    sb.append(str);
                    break;
                }
            }
        }
        if (sb.length() > 0) sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    private final java.security.SecureRandom nonceSource = new java.security.SecureRandom();

    // A fresh non-zero value for a login request.
    public long getNonce() {
        long n;
        do {
            // Masking off the sign bit keeps the value between 1 and 2^63-1 once the loop has
            // rejected 0.
            n = nonceSource.nextLong() & Long.MAX_VALUE;
        } while (n == 0);
        return n;
    }

    public int getProInfo(Context context) {
        // Counts only modules whose info bundle carries a positive tag, after duplicate tags have
        // merged, and context is not used.
        return getPInfoMap().size();
    }

    public int getJgInfo(Context context) {
        // Counts map entries, so a module stored under two keys counts twice.
        return dispatchActions.size();
    }

    // A sent request was answered: the module that sent it hears of it as a "response" action.
    public void onResponse(Context context, String act, long requestId, int command) {
        // A null or unknown act returns silently, without a log line.
        JDispatchAction dispatchAction = act == null ? null : dispatchActions.get(act);
        if (dispatchAction == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The request id and command travel in the bundle, and a fixed action name tells the
        // module this is a response.
        bundle.putLong(xorTransform("").intern(), requestId);
        bundle.putInt(xorTransform("").intern(), command);
        dispatchAction.onActionRun(context, act, xorTransform("").intern(), bundle);
    }
}
