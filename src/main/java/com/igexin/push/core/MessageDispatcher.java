package com.igexin.push.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.base.core.schedule.task.TaskHandler;
import com.igexin.codec.ThreadPool;
import com.igexin.log.core.PushLogger;
import com.igexin.push.connect.protocol.BaseProtocol;
import com.igexin.push.core.a.b_2;
import com.igexin.push.core.action.handler.BroadcastAction;
import com.igexin.push.core.action.handler.ConfigAction;
import com.igexin.push.core.action.handler.CoreStateAction;
import com.igexin.push.core.action.handler.FeedbackAction;
import com.igexin.push.core.action.handler.IntentAction;
import com.igexin.push.core.action.handler.LaunchAppAction;
import com.igexin.push.core.action.handler.NotifyAction;
import com.igexin.push.core.action.handler.PopupMessageAction;
import com.igexin.push.core.action.handler.RemoveExtAction;
import com.igexin.push.core.action.handler.RemoveTaskAction;
import com.igexin.push.core.action.handler.SendMessageAction;
import com.igexin.push.core.action.handler.StopTaskAction;
import com.igexin.push.core.action.handler.TimedStateAction;
import com.igexin.push.core.action.handler.UrlAction;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.protocol.BasePacket;
import com.igexin.push.protocol.DataPacket;
import com.igexin.push.util.ManifestUtils;
import com.igexin.sdk.GTIntentService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes what the scheduler hands on and gives it to the core's dispatcher b_2: the server's
 * decoded packets to its packet handlers, the connection's events to handle(); also keeps the
 * alias asked for until the server confirms it.
 */
public final class MessageDispatcher implements TaskHandler {
    public static final long HANDLER_ID = 1L;
    private static final MessageDispatcher instance = new MessageDispatcher();
    private volatile boolean registered;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    /** Registers each action handler under its kind, and with the scheduler so that the server's messages come here. */
    public void initialize() {
        if (!registered) {
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new BroadcastAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new ConfigAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new CoreStateAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new FeedbackAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new IntentAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new LaunchAppAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new PopupMessageAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new RemoveExtAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new RemoveTaskAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new SendMessageAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new StopTaskAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new TimedStateAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new UrlAction());
            ActionFeedbackHelper.registerHandler(XorStringCodec._se_v1("").intern(), new NotifyAction());
            registered = ThreadPool.getInstance().registerTask(this);
        }
    }

    /** After a new session starts: sends what waited for it. */
    public void resume() {
        ActionFeedbackHelper.checkPending();
    }

    @Override
    public long getId() {
        return HANDLER_ID;
    }

    @Override
    public boolean handle(BaseProtocol item) {
        return item instanceof BasePacket ? b_2.getInstance().dispatchPacket((BasePacket) item) : b_2.getInstance().handle(item);
    }

    /** An alias bind was asked for; it is kept once the server confirms it. */
    public void bindAlias(String alias, String sn) {
        PushGlobals.pendingAlias = alias;
    }

    public void unbindAlias(String alias, String sn) {
        if (alias != null && alias.equals(PushGlobals.pendingAlias)) {
            PushGlobals.pendingAlias = null;
        }
    }

    /** Hands a result to the host app's GTIntentService (the subclass its manifest declares). */
    public void dispatch(Bundle bundle) {
        Context context = PushGlobals.context != null ? PushGlobals.context : PushGlobals.appContext;
        Class<?> service = ManifestUtils.findService(context, GTIntentService.class).second;
        if (service == null) {
            return;
        }
        Intent intent = new Intent(context, service);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    /** Hands one result line (under its blanked key) to the host app's GTIntentService. */
    public void dispatch(String result) {
        Bundle bundle = new Bundle();
        bundle.putString(XorStringCodec._se_v1("").intern(), result);
        dispatch(bundle);
    }

    /** A broadcast to the host app's own package. */
    public static Intent createIntent() {
        Context context = PushGlobals.context != null ? PushGlobals.context : PushGlobals.appContext;
        return new Intent().setPackage(context.getPackageName());
    }

    /** Reports to the server what became of an action of a pushed message (sent once logged in). */
    public void dispatchMessage(String taskId, String messageId, String actionId, String result) {
        long now = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            json.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            json.put(XorStringCodec._se_v1("").intern(), taskId);
            json.put(XorStringCodec._se_v1("").intern(), messageId);
            json.put(XorStringCodec._se_v1("").intern(), actionId);
            if (result != null) {
                json.put(XorStringCodec._se_v1("").intern(), result);
            }
            json.put(XorStringCodec._se_v1("").intern(), String.valueOf(now));
        } catch (JSONException e) {
            PushLogger.logException(e);
        }
        DataPacket packet = new DataPacket();
        packet.flags = 128;
        packet.sequence = (int) now;
        packet.key = XorStringCodec._se_v1("").intern();
        packet.payload = json.toString();
        packet.label = PushGlobals.cidValue;
        ActionFeedbackHelper.getInstance().submit(packet);
    }

    public void clear() {
        ActionFeedbackHelper.getInstance().clear();
    }
}
