package com.igexin.push.core.command;

import org.json.JSONObject;

/** Handles one kind of command the server sends (its JSON body). */
public abstract class BaseCmdHandler {
    public abstract boolean handle(Object message, JSONObject json);
}
