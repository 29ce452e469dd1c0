/*
 * Runs server lookups on one cached thread pool and lets concurrent lookups with the same
 * parameter key share a single task. The blocking a(LookupParams, String, KeyValueStore) checks
 * the network, a retry-after entry and pendingLookups under lock. It submits a ServerQuery only
 * when no task for the key is running, then waits on that task's Future. The callback overload
 * runs the same blocking call on the pool and hands its result to a(GrsResponse, LookupCallback).
 * The config set by a(GrsConfig) is read when each task runs, and a(String) drops a key's pending
 * entry so its next lookup starts afresh.
 */
package com.huawei.hms.framework.network.grs.g;

import apkmanager.stringen.v1.Hd0037a65;

import com.huawei.hms.framework.common.ExecutorsUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.NetworkUtil;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class RequestController {
    private ExecutorService executor = null;
    private com.huawei.hms.framework.network.grs.config.GrsConfig grsConfig;
    /**
     * Keyed by the string from getGrsParasKey(false, true, context); holds the last task for each
     * key, finished or not, until a(String) removes it.
     */
    private final Map<String, com.huawei.hms.framework.network.grs.g.l.PendingLookup> pendingLookups = new ConcurrentHashMap(16);
    private final Object lock = new Object();

    public RequestController() {
        this.executor = ExecutorsUtils.newCachedThreadPool(
                Hd0037a65._se_v1("").intern());
    }

    /**
     * Does nothing without a callback; a null response, which the blocking lookup returns on any
     * failure, becomes onFailure.
     */
    private void a(GrsResponse response, com.huawei.hms.framework.network.grs.LookupCallback callback) {
        if (callback != null) {
            String tag = Hd0037a65._se_v1("").intern();
            if (response == null) {
                Logger.v(tag, Hd0037a65._se_v1("").intern());
                callback.onFailure();
            } else {
                Logger.v(tag, Hd0037a65._se_v1("").intern());
                callback.onResponse(response);
            }
        }
    }

    public GrsResponse a(final com.huawei.hms.framework.network.grs.g.l.LookupParams collector, final String key,
            final com.huawei.hms.framework.network.grs.storage.KeyValueStore store) {
        Logger.d(Hd0037a65._se_v1("").intern(),
                new StringBuilder(Hd0037a65._se_v1("").intern()).append(key)
                        .toString());
        // ServerQuery.onResult builds its retry-after key with the same getGrsParasKey arguments,
        // so entries written there are found here.
        String appInfo = collector.getGrsBaseInfo().getGrsParasKey(false, true, collector.getContext());
        Logger.v(Hd0037a65._se_v1("").intern(),
                new StringBuilder(Hd0037a65._se_v1("").intern()).append(appInfo)
                        .toString());
        Future<GrsResponse> task;
        // The check, submit and put all run under one lock, so two callers with the same key
        // cannot both start a task.
        synchronized (this.lock) {
            if (!NetworkUtil.isNetworkAvailable(collector.getContext())) {
                return null;
            }
            com.huawei.hms.framework.network.grs.h.RetryAfterCache.Entry responseCache =
                    com.huawei.hms.framework.network.grs.h.RetryAfterCache.get(appInfo);
            com.huawei.hms.framework.network.grs.g.l.PendingLookup queryTask = pendingLookups.get(appInfo);
            // Reuse a pending query for the same parameter tag instead of starting a new one.
            if (queryTask == null || !queryTask.isRunning()) {
                // A retry-after entry blocks only new tasks: a caller that finds a running task
                // for the key still joins it.
                if (responseCache != null && responseCache.isActive()) {
                    return null;
                }
                Logger.d(Hd0037a65._se_v1("").intern(),
                        Hd0037a65._se_v1("").intern());
                task = executor.submit(new Callable<GrsResponse>() {
                    @Override
                    public GrsResponse call() {
                        // The ServerQuery, and with it its URL lists, is built on the pool thread,
                        // so an exception from its constructor surfaces below as
                        // ExecutionException.
                        return new ServerQuery(collector, grsConfig).query(executor, key, store);
                    }
                });
                queryTask = new com.huawei.hms.framework.network.grs.g.l.PendingLookup(task);
                pendingLookups.put(appInfo, queryTask);
            } else {
                task = queryTask.getFuture();
            }
        }
        try {
            // No timeout is set here; ServerQuery.query bounds its own wait, so this returns once
            // that call does, and every failure maps to null.
            return task.get();
        } catch (CancellationException e) {
            Logger.w(Hd0037a65._se_v1("").intern(),
                    Hd0037a65._se_v1("").intern(), e);
            return null;
        } catch (ExecutionException e) {
            Logger.w(Hd0037a65._se_v1("").intern(),
                    Hd0037a65._se_v1("").intern(), e);
            return null;
        } catch (InterruptedException e) {
            Logger.w(Hd0037a65._se_v1("").intern(),
                    Hd0037a65._se_v1("").intern(), e);
            return null;
        }
    }

    public void a(com.huawei.hms.framework.network.grs.config.GrsConfig config) {
        this.grsConfig = config;
    }

    public void a(final com.huawei.hms.framework.network.grs.g.l.LookupParams collector,
            final com.huawei.hms.framework.network.grs.LookupCallback callback, final String key,
            final com.huawei.hms.framework.network.grs.storage.KeyValueStore store) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The callback is invoked on a pool thread, not on the caller's thread.
                a(a(collector, key, store), callback);
            }
        });
    }

    public void a(String keyParams) {
        synchronized (lock) {
            this.pendingLookups.remove(keyParams);
        }
    }
}
