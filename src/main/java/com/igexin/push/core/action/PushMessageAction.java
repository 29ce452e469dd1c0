/*
 * Handles each incoming PushMessage. Its content is decoded with the message's charset if it is
 * bytes, or turned into a string otherwise, and then parsed as JSON. If the JSON's action field
 * names one of five registered command handlers, that handler gets the message and the JSON.
 * Otherwise the JSON and the message's byte extra go to ActionFeedbackHelper.storeMessage as a
 * pushed message. Any failure is logged and the message is dropped.
 */
package com.igexin.push.core.action;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.command.AliasBindHandler;
import com.igexin.push.core.command.AliasUnbindHandler;
import com.igexin.push.core.command.BaseCmdHandler;
import com.igexin.push.core.command.ClientStateHandler;
import com.igexin.push.core.command.FeedbackHandler;
import com.igexin.push.core.command.ServerListHandler;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.task.BaseAction;
import com.igexin.push.protocol.PushMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the server sends as type 26: a server command (its JSON's action names one) goes to its
 * handler; else it is a pushed message, parsed into its task, whose chain is started.
 */
public final class PushMessageAction extends BaseAction {
    /**
     * Filled once by the static block and only read afterwards. Because put replaces on a repeated
     * key, the five command names must all differ for every handler to be reachable.
     */
    private static final Map<String, BaseCmdHandler> commands = new HashMap<String, BaseCmdHandler>();

    static {
        commands.put(XorStringCodec._se_v1("").intern(), new AliasBindHandler());
        commands.put(XorStringCodec._se_v1("").intern(), new AliasUnbindHandler());
        commands.put(XorStringCodec._se_v1("").intern(), new ClientStateHandler());
        commands.put(XorStringCodec._se_v1("").intern(), new FeedbackHandler());
        commands.put(XorStringCodec._se_v1("").intern(), new ServerListHandler());
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final boolean handle(Object o) {
        if (o instanceof PushMessage) {
            PushMessage message = (PushMessage) o;
            try {
                Object content = message.content;
                // A null content becomes the text "null". new JSONObject("null") then throws
                // because that text is not an object, so the message is logged and dropped.
                String text = content instanceof byte[] ? new String((byte[]) content, message.charset) : String.valueOf(content);
                // The extra is passed on only when it is a byte array; any other type becomes
                // null.
                byte[] data = message.extra instanceof byte[] ? (byte[]) message.extra : null;
                JSONObject json = new JSONObject(text);
                String action = XorStringCodec._se_v1("").intern();
                // A handler is chosen only when the action key is present and its value is
                // registered. An unknown command name therefore falls through and is stored as a
                // pushed message.
                BaseCmdHandler command = json.has(action) ? commands.get(json.getString(action)) : null;
                if (command != null) {
                    command.handle(message, json);
                } else {
                    ActionFeedbackHelper.storeMessage(json, data, true);
                }
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }
        // Returns true in every case, including for objects that are not PushMessages and for
        // messages whose parsing failed.
        return true;
    }

    @Override
    public final void finish() {
    }

    @Override
    public final boolean isActive() {
        return false;
    }
}
