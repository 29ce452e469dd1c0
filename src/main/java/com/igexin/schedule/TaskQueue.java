/*
 * Holds scheduler tasks in an unordered list guarded by one lock; every add signals the condition
 * that poll waits on. Each time round, poll takes the first task by the comparator. It returns
 * that task when its trigger time is 0 or has passed; otherwise it asks the scheduler for an alarm
 * at that time and waits until the time comes or an add wakes it.
 */
package com.igexin.schedule;

import java.util.Comparator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The scheduler's time-ordered queue. poll() blocks until the first task is due; while it
 * waits it keeps an alarm set for that time, so a sleeping device wakes the loop (the
 * alarm's broadcast interrupts it). An interrupt makes poll() return null.
 */
public final class TaskQueue<T extends ScheduledTask> {
    private final TaskScheduler scheduler;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition changed = lock.newCondition();
    private final Comparator comparator;
    public final List<T> tasks = new ArrayList<T>();
    /**
     * Last trigger time an alarm was requested for, or -1 when there is none.
     */
    public final AtomicLong nextAlarmTime = new AtomicLong(-1L);
    public final AtomicInteger sequence = new AtomicInteger(0);

    @SuppressWarnings("unchecked")
    public TaskQueue(TaskScheduler scheduler, Comparator comparator) {
        this.scheduler = scheduler;
        this.comparator = comparator;
    }

    public boolean offer(T task) {
        return add(task);
    }

    public boolean add(T task) {
        lock.lock();
        try {
            // Adding a task already in the list, by equals, keeps a single entry and still returns
            // true.
            boolean added = tasks.contains(task) || tasks.add(task);
            // Signals even for a duplicate, because its trigger time may have changed and poll
            // must recompute its wait.
            changed.signalAll();
            return added;
        } finally {
            lock.unlock();
        }
    }

    public boolean remove(ScheduledTask task) {
        lock.lock();
        try {
            return tasks.remove(task);
        } finally {
            lock.unlock();
        }
    }

    public Object[] snapshot() {
        lock.lock();
        try {
            return tasks.toArray();
        } finally {
            lock.unlock();
        }
    }

    /** Drops the queued tasks of the class. */
    public void removeType(Class cls) {
        lock.lock();
        try {
            for (java.util.Iterator<T> it = tasks.iterator(); it.hasNext(); ) {
                if (cls.isInstance(it.next())) {
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean containsType(Class cls) {
        lock.lock();
        try {
            for (T task : tasks) {
                if (cls.isInstance(task)) {
                    return true;
                }
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    public T poll() throws InterruptedException {
        // Interruptible, so an interrupt while waiting for the lock also ends poll with an
        // InterruptedException.
        lock.lockInterruptibly();
        try {
            while (true) {
                if (tasks.isEmpty()) {
                    // Clearing the remembered alarm time makes sure the next task queued always
                    // gets a fresh alarm.
                    nextAlarmTime.set(-1L);
                    changed.await();
                    continue;
                }
                // times may have changed while queued: take the earliest now
                @SuppressWarnings("unchecked")
                T first = (T) Collections.min(tasks, comparator);
                long wait = first.triggerTime - System.currentTimeMillis();
                if (first.triggerTime == 0L || wait <= 0L) {
                    tasks.remove(first);
                    return first;
                }
                // An alarm is requested only when the target time differs from the last one set,
                // so repeated wake-ups for the same task do not re-arm it.
                if (nextAlarmTime.getAndSet(first.triggerTime) != first.triggerTime) {
                    scheduler.scheduleAlarm(first.triggerTime);
                }
                // Wakes at the trigger time, on any add, or spuriously; the loop then picks the
                // first task again from the top.
                changed.await(wait, TimeUnit.MILLISECONDS);
            }
        } finally {
            lock.unlock();
        }
    }
}
