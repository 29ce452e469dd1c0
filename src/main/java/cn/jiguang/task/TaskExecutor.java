/*
 * Runs tasks on a shared cached pool of daemon threads. A delayed task waits on a single scheduler
 * thread and is then submitted to the pool. Every Future is recorded in a list under its group
 * name, with null mapped to the empty name, so isRunning can check for unfinished work and cancel
 * can interrupt it. Each time a new future is added to a group, its finished futures are pruned.
 */
package cn.jiguang.task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

// The one executor of the core: runs tasks on background threads, grouped by name so that a group
// can be asked whether it is running and cancelled.
public class TaskExecutor {
    private static final AtomicInteger threadCount = new AtomicInteger();
    private static final ThreadFactory factory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Daemon threads do not keep the process alive; their names are numbered from 1 in
            // creation order.
            Thread t = new Thread(r, "core-task-" + threadCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    };
    private static final ExecutorService pool = Executors.newCachedThreadPool(factory);
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(factory);
    private static final Map<String, List<Future<?>>> groups = new ConcurrentHashMap<>();

    private static String key(String name) {
        return name == null ? "" : name;
    }

    private static void track(String name, Future<?> f) {
        List<Future<?>> list;
        // Locking groups makes two first-time trackers of one name share a single list, instead of
        // each putting its own and losing the other's future.
        synchronized (groups) {
            list = groups.get(key(name));
            if (list == null) {
                list = new ArrayList<>();
                groups.put(key(name), list);
            }
        }
        // Each list has its own lock, which isRunning and cancel also take while they iterate.
        synchronized (list) {
            for (Iterator<Future<?>> it = list.iterator(); it.hasNext(); ) {
                if (it.next().isDone()) it.remove();
            }
            list.add(f);
        }
    }

    public static void execute(String name, Runnable task) {
        if (task == null) return;
        track(name, pool.submit(task));
    }

    public static void execute(String name, Runnable task, boolean allowed) {
        // When allowed is false, the task is dropped without any notice.
        if (allowed) execute(name, task);
    }

    public static void execute(Runnable task) {
        execute("", task);
    }

    public static void submit(String name, Runnable task) {
        execute(name, task);
    }

    public static void submit(String name, Runnable task, boolean ignored) {
        execute(name, task);
    }

    public static void submit(String name, Runnable task, long delay, boolean ignored) {
        // A delay of 0 or less runs the task at once instead of going through the timer.
        if (delay > 0) executeDelayed(name, task, delay);
        else execute(name, task);
    }

    public static void executeDelayed(final String name, final Runnable task, long delayMs) {
        if (task == null) return;
        // A delayed task is tracked twice: the timer's future now, then the pool future added by
        // execute when it fires, so isRunning stays true through both the wait and the run.
        track(name, timer.schedule(new Runnable() {
            @Override
            public void run() {
                execute(name, task);
            }
        }, Math.max(0, delayMs), TimeUnit.MILLISECONDS));
    }

    public static void schedule(String name, Runnable task, long delayMs) {
        executeDelayed(name, task, delayMs);
    }

    public static void schedule(String name, Runnable task) {
        execute(name, task);
    }

    public static boolean isRunning(String name) {
        List<Future<?>> list = groups.get(key(name));
        if (list == null) return false;
        synchronized (list) {
            for (Future<?> f : list) {
                if (!f.isDone()) return true;
            }
        }
        return false;
    }

    public static void cancel(String name) {
        // The group is removed first, so tasks submitted afterwards under the same name start a
        // new list; cancel(true) also interrupts tasks that are already running.
        List<Future<?>> list = groups.remove(key(name));
        if (list == null) return;
        synchronized (list) {
            for (Future<?> f : list) f.cancel(true);
        }
    }
}
