/*
 * Tracks three groups of calls: asynchronous calls waiting to run, asynchronous calls running, and
 * synchronous calls in flight. Waiting async calls move onto a lazily created thread pool while
 * fewer than 64 are running. finished removes a completed call from its deque and, when asked,
 * promotes waiting calls into the freed slots.
 */
package com.zx.net;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final public class Dispatcher {
    public ExecutorService executorService;
    public final Deque<RealCall.AsyncCall> readyAsyncCalls = new ArrayDeque();
    public final Deque<RealCall.AsyncCall> runningAsyncCalls = new ArrayDeque();
    public final Deque<RealCall> runningSyncCalls = new ArrayDeque();

    /**
     * Drains the ready queue in order and stops as soon as 64 calls are running. It takes no lock
     * for the deques itself, and finished calls it while holding this dispatcher's monitor.
     */
    public final void promoteCalls() {
        if (runningAsyncCalls.size() >= 64 || readyAsyncCalls.isEmpty()) {
            return;
        }
        Iterator it = readyAsyncCalls.iterator();
        while (it.hasNext()) {
            RealCall.AsyncCall next = (RealCall.AsyncCall) it.next();
            it.remove();
            runningAsyncCalls.add(next);
            ExecutorService executor;
            synchronized (this) {
                if (executorService == null) {
                    // One core thread, no upper bound, and idle threads are kept for 60 seconds.
                    // The SynchronousQueue hands each call straight to a thread, so a new thread
                    // is created whenever none is idle.
                    executorService = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue(), new NamedThreadFactory(this));
                }
                executor = executorService;
            }
            executor.execute(next);
            if (runningAsyncCalls.size() >= 64) {
                return;
            }
        }
    }

    /**
     * Removing a call that is not in the given deque breaks the dispatcher's bookkeeping and
     * throws AssertionError.
     */
    public final <T> void finished(Deque<T> calls, T call, boolean promote) {
        synchronized (this) {
            if (calls.remove(call)) {
                if (promote) {
                    promoteCalls();
                }
            } else {
                throw new AssertionError(XorStringCodec._se_v1("").intern());
            }
        }
    }
}
