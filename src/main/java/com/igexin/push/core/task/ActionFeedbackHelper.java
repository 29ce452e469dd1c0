package com.igexin.push.core.task;

import android.content.Context;

import com.igexin.codec.ThreadPool;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.PushUtils;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.f.schedule.ScheduledTask;
import com.igexin.push.protocol.BasePacket;
import com.igexin.push.scheduler.ConditionTaskScheduler;
import com.igexin.push.scheduler.MaintenanceScheduler;
import com.igexin.push.scheduler.PendingMessageScheduler;
import com.igexin.push.scheduler.QuietHoursScheduler;
import com.igexin.push.util.PushEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The client's send queue (packets wait until the client is logged in, then go out in order)
 * and the runner of pushed messages' action chains: an action runs when its kind's handler
 * readies it, then the chain goes on with the action it names.
 */
public final class ActionFeedbackHelper {
    private static final ActionFeedbackHelper instance = new ActionFeedbackHelper();
    /** The handler of each action kind (type). */
    private static final Map<String, PushMessageInterface> handlers = new ConcurrentHashMap<String, PushMessageInterface>();
    private final ConcurrentLinkedQueue<BasePacket> queue = new ConcurrentLinkedQueue<BasePacket>();
    /** How many action chains run now. */
    private static volatile int running;
    private static final MaintenanceScheduler maintenance = new MaintenanceScheduler();

    private ActionFeedbackHelper() {
    }

    public static ActionFeedbackHelper getInstance() {
        return instance;
    }

    public static ActionFeedbackHelper getHelper() {
        return instance;
    }

    public static ActionFeedbackHelper prepare() {
        return instance;
    }

    public static void registerHandler(String type, PushMessageInterface handler) {
        handlers.put(type, handler);
    }

    /** The key a pushed message is kept under. */
    public static String getTaskKey(String taskId, String messageId) {
        return taskId + ":" + messageId;
    }

    public static String buildKey(String taskId, String messageId) {
        return getTaskKey(taskId, messageId);
    }

    public static String buildTaskKey(String taskId, String messageId) {
        return getTaskKey(taskId, messageId);
    }

    /**
     * Runs the action actionId of the message: its kind's handler readies it and, once ready,
     * executes it. False when the message, the action or its handler is unknown, or it must wait.
     */
    public static boolean runAction(String taskId, String messageId, String actionId) {
        PushTaskBean task = PushGlobals.taskBeans.get(getTaskKey(taskId, messageId));
        if (task == null || task.isStop()) {
            return false;
        }
        BaseActionBean action = task.getBaseAction(actionId);
        if (action == null || action.getType() == null) {
            return false;
        }
        PushMessageInterface handler = handlers.get(action.getType());
        if (handler == null) {
            return false;
        }
        task.setCurrentActionid(actionId);
        if (handler.prepareExecuteAction(task, action) != PushMessageInterface.ActionPrepareState.success) {
            return false;
        }
        synchronized (ActionFeedbackHelper.class) {
            running++;
        }
        try {
            return handler.executeAction(task, action);
        } finally {
            synchronized (ActionFeedbackHelper.class) {
                running--;
            }
        }
    }

    /** An action chain runs now. */
    public static boolean isBusy() {
        return running > 0;
    }

    /**
     * Parses a pushed message (its JSON) into its task: ids, app, conditions, and each action of
     * its chain read by the handler of its kind; kept under its key, pending. False when a part
     * is missing or an action's kind has no handler.
     */
    public static boolean storeMessage(JSONObject json, byte[] data, boolean run) {
        try {
            PushTaskBean task = new PushTaskBean();
            task.setId(json.optString(XorStringCodec._se_v1("").intern()));
            task.setAppid(json.optString(XorStringCodec._se_v1("").intern()));
            task.setTaskId(json.getString(XorStringCodec._se_v1("").intern()));
            task.setMessageId(json.getString(XorStringCodec._se_v1("").intern()));
            task.setStatus(PushUtils.STATUS_PENDING);
            JSONObject conditions = json.optJSONObject(XorStringCodec._se_v1("").intern());
            if (conditions != null) {
                Map<String, String> map = new HashMap<String, String>();
                for (Iterator<String> keys = conditions.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, conditions.getString(key));
                }
                task.setConditionMap(map);
            }
            JSONArray chain = json.getJSONArray(XorStringCodec._se_v1("").intern());
            List<BaseActionBean> actions = new ArrayList<BaseActionBean>();
            for (int i = 0; i < chain.length(); i++) {
                JSONObject item = chain.getJSONObject(i);
                PushMessageInterface handler = handlers.get(item.getString(XorStringCodec._se_v1("").intern()));
                BaseActionBean action = handler == null ? null : handler.parseAction(item);
                if (action == null) {
                    return false;
                }
                actions.add(action);
            }
            task.setActionChains(actions);
            PushGlobals.taskBeans.put(getTaskKey(task.getTaskId(), task.getMessageId()), task);
            if (run && !actions.isEmpty()) {
                return runAction(task.getTaskId(), task.getMessageId(), actions.get(0).getActionId());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Readies every action of the message's chain: success once all are ready. */
    public static PushMessageInterface.ActionPrepareState prepareState(String taskId, String messageId) {
        PushTaskBean task = PushGlobals.taskBeans.get(getTaskKey(taskId, messageId));
        if (task == null) {
            return PushMessageInterface.ActionPrepareState.stop;
        }
        for (BaseActionBean action : task.getActionChains()) {
            PushMessageInterface handler = handlers.get(action.getType());
            if (handler == null) {
                return PushMessageInterface.ActionPrepareState.stop;
            }
            PushMessageInterface.ActionPrepareState state = handler.prepareExecuteAction(task, action);
            if (state != PushMessageInterface.ActionPrepareState.success) {
                return state;
            }
        }
        return PushMessageInterface.ActionPrepareState.success;
    }

    /**
     * Whether the message's conditions hold now: a network condition holds when the network is
     * up, a time condition ("start-end", ms) when now is in it; a condition of no known kind never.
     */
    public static boolean checkConditions(Map<String, String> conditions, String taskId, PushTaskBean task) {
        String network = XorStringCodec._se_v1("").intern();
        String time = XorStringCodec._se_v1("").intern();
        for (Map.Entry<String, String> entry : conditions.entrySet()) {
            String value = entry.getValue();
            if (network.equals(entry.getKey())) {
                if (!PushEnvironment.isNetworkConnected()) {
                    return false;
                }
            } else if (time.equals(entry.getKey())) {
                int dash = value.indexOf('-');
                long now = System.currentTimeMillis();
                try {
                    if (dash < 0 || now < Long.parseLong(value.substring(0, dash)) || now > Long.parseLong(value.substring(dash + 1))) {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /** The message's conditions held: its chain starts with its first action. */
    public static boolean dispatchMessage(String taskId, String messageId) {
        PushTaskBean task = PushGlobals.taskBeans.get(getTaskKey(taskId, messageId));
        if (task == null || task.getActionChains().isEmpty()) {
            return false;
        }
        task.setStatus(PushUtils.activeStatus);
        return runAction(taskId, messageId, task.getActionChains().get(0).getActionId());
    }

    public static boolean reportResult(String taskId, String messageId, String actionId) {
        return runAction(taskId, messageId, actionId);
    }

    public static boolean executeActionById(String taskId, String messageId, String actionId) {
        return runAction(taskId, messageId, actionId);
    }

    public static Class getServiceClass(Context context) {
        return ServiceManager.getInstance().getServiceClass(context);
    }

    /** Drops the kept messages whose chains are stopped. */
    public static void resetState() {
        for (Map.Entry<String, PushTaskBean> entry : PushGlobals.taskBeans.entrySet()) {
            if (entry.getValue().isStop()) {
                PushGlobals.taskBeans.remove(entry.getKey());
            }
        }
    }

    /** Sends what waits if the client can. */
    public static void flushState() {
        if (PushGlobals.loggedIn && !instance.queue.isEmpty()) {
            instance.flush();
        }
    }

    public void flushPending() {
        flush();
    }

    public void submit(BasePacket packet) {
        queue.offer(packet);
        if (PushGlobals.loggedIn) {
            flush();
        }
    }

    public void flush() {
        BasePacket packet;
        while ((packet = queue.poll()) != null) {
            ThreadPool.getInstance().send(SDKUrlConfig.getConnectAddress(), CoreContext.Holder.getInstance().connectionKey, packet);
        }
    }

    public void clear() {
        queue.clear();
    }

    public static void refreshState() {
        PushGlobals.networkAvailable = PushEnvironment.isNetworkConnected();
    }

    /** Brings the kept app state (network available) up to date. */
    public static void syncAppState() {
        refreshState();
    }

    /** Sends again the kept requests the server has not answered. */
    public static void requestRetry() {
        com.igexin.push.core.a.b_2.resendPendingMessage();
    }

    /** On each heartbeat and status check: sends what waits, then runs each periodic check that is due. */
    public static void checkPending() {
        flushState();
        long now = System.currentTimeMillis();
        for (ScheduledTask check : new ScheduledTask[]{PendingMessageScheduler.getInstance(),
                ConditionTaskScheduler.getInstance(), maintenance, QuietHoursScheduler.getInstance()}) {
            if (check.isExpired()) {
                check.setLastRunTime(now);
                check.run();
            }
        }
    }

    /** Push was turned off: nothing more goes out. */
    public static void handleStopped() {
        instance.clear();
        ThreadPool.getInstance().cancelAll();
    }
}
