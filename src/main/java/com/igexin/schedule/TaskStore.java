package com.igexin.schedule;

import com.igexin.push.connect.protocol.BaseProtocol;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What waits for the scheduler's handlers: decoded messages and failed tasks, in arrival
 * order. A new connection (or its loss) drops what the old one left; a status packet
 * marks the store as acknowledged.
 */
final class TaskStore {
    private final ConcurrentLinkedQueue<BaseProtocol> items = new ConcurrentLinkedQueue<BaseProtocol>();
    volatile long lastAcknowledged;

    boolean isEmpty() {
        return items.isEmpty();
    }

    BaseProtocol poll() {
        return items.poll();
    }

    void add(BaseProtocol item) {
        items.offer(item);
    }

    void acknowledge() {
        lastAcknowledged = System.currentTimeMillis();
    }

    void reset() {
        items.clear();
    }
}
