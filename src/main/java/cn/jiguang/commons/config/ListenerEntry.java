package cn.jiguang.commons.config;

/** A queued location callback; flag: it wants a fresh (cached or saved) fix when the request found none. */
final class ListenerEntry {
    final LocationRequestCallback callback;
    final boolean flag;

    ListenerEntry(LocationRequestCallback callback, boolean flag) {
        this.callback = callback;
        this.flag = flag;
    }
}
