/*
 * Holds notification ids in a process-wide first-in, first-out queue on a concurrent queue, usable
 * from any thread without extra locking.
 */
package cn.jpush.android.notify;

import java.util.concurrent.ConcurrentLinkedQueue;

// Ids of the notifications shown, oldest first; 0 when none is left.
public class IdQueue {
    private static final ConcurrentLinkedQueue<Integer> ids = new ConcurrentLinkedQueue<Integer>();

    static boolean contains(int id) {
        return ids.contains(id);
    }

    static void add(int id) {
        ids.offer(id);
    }

    public static int size() {
        return ids.size();
    }

    /**
     * Returns 0 when the queue is empty, so a stored id of 0 reads the same as no id.
     */
    static int poll() {
        Integer id = ids.poll();
        return id == null ? 0 : id;
    }

    static int pollId() {
        return poll();
    }
}
