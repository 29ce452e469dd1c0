/*
 * Runs as a periodic heartbeat that, each time it fires, refreshes feedback state, checks pending
 * items and stamps PushGlobals.lastHeartbeatTime. When the stop flag is set, it handles the
 * stopped state and does not reschedule itself. Otherwise it sets the next delay from
 * ActionManager2's current heartbeat interval, so a changed interval takes effect from the next
 * run.
 */
package com.igexin.push.f.schedule;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.ActionManager2;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;

import java.util.concurrent.TimeUnit;

public final class HeartbeatTask extends BaseTask {

    private static final String EMPTY_TEXT = "";
    public static final int taskId = -2147483642;
    /**
     * Created lazily on the first call to getInstance.
     */
    private static HeartbeatTask instance;

    public HeartbeatTask() {
        // The initial delay is the heartbeat interval at construction time.
        super(ActionManager2.getInstance().getHeartbeatInterval(), (byte) 0);
        this.periodic = true;
    }

    public static HeartbeatTask getInstance() {
        if (instance == null) {
            instance = new HeartbeatTask();
        }

        return instance;
    }

    private static void prepare() {
    }

    @Override
    public final int getTypeId() {
        return -2147483642;
    }

    public final void reschedule() {
        this.setDelay(ActionManager2.getInstance().getHeartbeatInterval(), TimeUnit.MILLISECONDS);
    }

    @Override
    public final void execute() {
        ActionFeedbackHelper.refreshState();
        ActionFeedbackHelper.checkPending();

        // 更新心跳时间戳
        PushGlobals.lastHeartbeatTime = System.currentTimeMillis();

        if (PushGlobals.stopped) {
            PushLogger.filelogFormatted(XorStringCodec.xorTransform("").intern());
            ActionFeedbackHelper.refreshState();
            ActionFeedbackHelper.handleStopped();
        } else {
            PushLogger.filelogFormatted(XorStringCodec.xorTransform("").intern());
            // This is the only path in execute that sets the next delay.
            this.reschedule();
        }

    }

    @Override
    public final void beforeRun() {
        super.beforeRun();
        // Unless the task is cancelled, its delay is set again from the current interval before
        // each run.
        if (!this.cancelled) {
            this.reschedule();
        }

    }

    @Override
    public final void cleanup() {
    }
}
