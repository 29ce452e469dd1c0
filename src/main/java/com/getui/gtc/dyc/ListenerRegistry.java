package com.getui.gtc.dyc;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The listeners that hear about every config fetched. */
public final class ListenerRegistry {
    private final CopyOnWriteArrayList<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        return Holder.instance;
    }

    public void register(ConfigListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(ConfigListener listener) {
        listeners.remove(listener);
    }

    void dispatch(Map<String, String> header, Map<String, String> payload) {
        for (ConfigListener l : listeners) {
            try {
                l.onResponse(header, payload);
            } catch (Throwable ignored) {
            }
        }
    }

    static final class Holder {
        static final ListenerRegistry instance = new ListenerRegistry();
    }
}
