package com.igexin.push.core.task;

import com.igexin.codec.ThreadPool;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.protocol.BasePacket;
import com.igexin.push.util.PushEnvironment;

import java.util.concurrent.ConcurrentLinkedQueue;

/** The client's send queue: packets wait until the client is logged in, then go out in order. */
public final class ActionFeedbackHelper {
    private static final ActionFeedbackHelper instance = new ActionFeedbackHelper();
    private final ConcurrentLinkedQueue<BasePacket> queue = new ConcurrentLinkedQueue<BasePacket>();

    private ActionFeedbackHelper() {
    }

    public static ActionFeedbackHelper getInstance() {
        return instance;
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
