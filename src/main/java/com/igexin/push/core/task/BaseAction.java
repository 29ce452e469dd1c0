package com.igexin.push.core.task;

/**
 * A step of the client's session that reacts to what the server sends: prepare() before the
 * first message, handle() for each one (true when done with it), finish() at the end;
 * isActive() tells whether it must stay registered.
 */
public abstract class BaseAction {
    public abstract void prepare();

    public abstract boolean handle(Object message);

    public abstract void finish();

    public abstract boolean isActive();
}
