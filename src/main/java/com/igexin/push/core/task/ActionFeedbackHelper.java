package com.igexin.push.core.task;

import android.content.Context;

import com.igexin.codec.ThreadPool;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.protocol.BasePacket;
import com.igexin.push.util.PushEnvironment;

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
        return handler.executeAction(task, action);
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
        checkPending();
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

    public static void checkPending() {
        if (PushGlobals.loggedIn && !instance.queue.isEmpty()) {
            instance.flush();
        }
    }

    /** Push was turned off: nothing more goes out. */
    public static void handleStopped() {
        instance.clear();
        ThreadPool.getInstance().cancelAll();
    }
}
