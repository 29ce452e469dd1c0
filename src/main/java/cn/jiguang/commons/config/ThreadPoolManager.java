/*
 * Singleton that runs tasks on one of four bounded pools chosen by TaskPriority, plus a two-thread
 * scheduled pool for delayed tasks. Each pool is built lazily on first use and rebuilt when found
 * shut down, using double-checked locking over a volatile field with one lock per pool. When a
 * bounded pool rejects a task, FallbackRejectionHandler passes it to a small shared fallback pool;
 * the scheduled pool rejects without any fallback. The public methods catch every failure and
 * report it by returning false or null instead of throwing.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一线程池管理类，单例模式。
 * 按任务类型把任务分派到不同的线程池，线程池关闭后会按需重建。
 */
public final class ThreadPoolManager {

    /**
     * Each pool has its own lock, so rebuilding one pool never blocks callers of another.
     */
    private final Object defaultPoolLock = new Object();
    private final Object backgroundPoolLock = new Object();
    private final Object ioPoolLock = new Object();
    private final Object workPoolLock = new Object();
    private final Object scheduledPoolLock = new Object();
    private final Object fallbackPoolLock = new Object();

    /**
     * Volatile, so the unlocked first check in each getter sees a fully built pool that another
     * thread published.
     */
    private volatile ThreadPoolExecutor defaultPool;
    private volatile ThreadPoolExecutor backgroundPool;
    private volatile ThreadPoolExecutor ioPool;
    private volatile ThreadPoolExecutor workPool;
    private volatile ScheduledThreadPoolExecutor scheduledPool;

    private volatile ThreadPoolExecutor fallbackPool;

    private ThreadPoolManager() {
    }

    ThreadPoolManager(byte unused) {
        this();
    }

    public static ThreadPoolManager getInstance() {
        return InstanceHolder5.INSTANCE;
    }

    /**
     * Builds a pool with a bounded queue, so tasks beyond the queue and the maximum thread count
     * reach FallbackRejectionHandler; a queue capacity of zero or less makes LinkedBlockingQueue
     * throw. Example with core 1, maximum 2 and queue 64: task 1 starts a thread, tasks 2 to 65
     * wait in the queue, task 66 starts a second thread, and task 67 is rejected while all threads
     * are busy.
     */
    private ThreadPoolExecutor createExecutor(ExecutorConfig config) {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(config.queueCapacity);
        ThreadFactory threadFactory = new NamedThreadFactory(config.threadNamePrefix);
        RejectedExecutionHandler handler = new FallbackRejectionHandler(this, true);

        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                config.corePoolSize, config.maximumPoolSize, config.keepAliveSeconds, TimeUnit.SECONDS, queue, threadFactory, handler);

        // Idle core threads then exit after keepAliveSeconds, so an unused pool holds no threads.
        if (config.allowCoreThreadTimeOut) {
            executor.allowCoreThreadTimeOut(true);
        }

        String message = XorStringCodec._se_v1("").intern() + config.threadNamePrefix
                + XorStringCodec._se_v1("").intern() + config.corePoolSize
                + XorStringCodec._se_v1("").intern() + config.maximumPoolSize
                + XorStringCodec._se_v1("").intern() + config.queueCapacity;
        Logger3.info(XorStringCodec._se_v1("").intern(), message);
        return executor;
    }

    /**
     * The first test skips the lock on the common path. The second test, made inside the lock,
     * stops two threads that both saw a dead pool from each building a new one.
     */
    private void ensureScheduledPool() {
        if (scheduledPool == null || scheduledPool.isShutdown()) {
            synchronized (scheduledPoolLock) {
                if (scheduledPool == null || scheduledPool.isShutdown()) {
                    // The old pool is dropped rather than restarted, because a shut-down executor
                    // cannot accept tasks again.
                    if (scheduledPool != null) {
                        Logger3.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        scheduledPool = null;
                    }

                    ThreadFactory factory = new NamedThreadFactory(XorStringCodec._se_v1("").intern());
                    // No fallback here: this pool's queue is unbounded, so its rejections come
                    // from shutdown and are thrown back to schedule.
                    RejectedExecutionHandler handler = new FallbackRejectionHandler(this, false);

                    scheduledPool = new ScheduledThreadPoolExecutor(2, factory, handler);
                    // Keep-alive must be positive before allowCoreThreadTimeOut(true) is called,
                    // otherwise that call throws IllegalArgumentException.
                    scheduledPool.setKeepAliveTime(30L, TimeUnit.SECONDS);
                    scheduledPool.allowCoreThreadTimeOut(true);

                    Logger3.info(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                }
            }
        }
    }

    /**
     * Package-private so FallbackRejectionHandler can call it on the thread whose submission was
     * rejected. The pool normally runs one thread and starts a second only after 64 tasks are
     * queued. With AbortPolicy, any further overflow throws RejectedExecutionException back
     * through the handler to execute.
     */
    final ThreadPoolExecutor getFallbackPool() {
        if (fallbackPool == null || fallbackPool.isShutdown()) {
            synchronized (fallbackPoolLock) {
                if (fallbackPool == null || fallbackPool.isShutdown()) {
                    if (fallbackPool != null) {
                        Logger3.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        fallbackPool = null;
                    }

                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(64);
                    ThreadFactory factory = new NamedThreadFactory(XorStringCodec._se_v1("").intern());
                    fallbackPool = new ThreadPoolExecutor(
                            1, 2, 30L, TimeUnit.SECONDS, queue, factory, new ThreadPoolExecutor.AbortPolicy());
                    fallbackPool.allowCoreThreadTimeOut(true);

                    Logger3.info(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                }
            }
        }
        return fallbackPool;
    }

    /**
     * The four priority getters follow the pattern of ensureScheduledPool and differ only in the
     * values given to ExecutorConfig.
     */
    private ThreadPoolExecutor getDefaultPool() {
        if (defaultPool == null || defaultPool.isShutdown()) {
            synchronized (defaultPoolLock) {
                if (defaultPool == null || defaultPool.isShutdown()) {
                    if (defaultPool != null) {
                        Logger3.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        defaultPool = null;
                    }

                    ExecutorConfig config = new ExecutorConfig(1, 2, 10, 30L, XorStringCodec._se_v1("").intern(), true);
                    defaultPool = createExecutor(config);
                }
            }
        }
        return defaultPool;
    }

    private ThreadPoolExecutor getBackgroundPool() {
        if (backgroundPool == null || backgroundPool.isShutdown()) {
            synchronized (backgroundPoolLock) {
                if (backgroundPool == null || backgroundPool.isShutdown()) {
                    if (backgroundPool != null) {
                        Logger3.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        backgroundPool = null;
                    }

                    ExecutorConfig config = new ExecutorConfig(1, 2, 20, 60L, XorStringCodec._se_v1("").intern(), true);
                    backgroundPool = createExecutor(config);
                }
            }
        }
        return backgroundPool;
    }

    private ThreadPoolExecutor getIoPool() {
        if (ioPool == null || ioPool.isShutdown()) {
            synchronized (ioPoolLock) {
                if (ioPool == null || ioPool.isShutdown()) {
                    if (ioPool != null) {
                        Logger3.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        ioPool = null;
                    }

                    ExecutorConfig config = new ExecutorConfig(1, 2, 10, 120L, XorStringCodec._se_v1("").intern(), true);
                    ioPool = createExecutor(config);
                }
            }
        }
        return ioPool;
    }

    private ThreadPoolExecutor getWorkPool() {
        if (workPool == null || workPool.isShutdown()) {
            synchronized (workPoolLock) {
                if (workPool == null || workPool.isShutdown()) {
                    if (workPool != null) {
                        Logger3.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        workPool = null;
                    }

                    ExecutorConfig config = new ExecutorConfig(2, 3, 80, 45L, XorStringCodec._se_v1("").intern(), true);
                    workPool = createExecutor(config);
                }
            }
        }
        return workPool;
    }

    // ==================== 公有API ====================

    public final ScheduledFuture<?> schedule(Runnable runnable, long delay) {
        // The delay is read as milliseconds.
        return schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Never throws. It returns null when the task is null, when the pool is unavailable, or when
     * scheduling fails, including rejection after shutdown or a null unit.
     */
    public final ScheduledFuture<?> schedule(Runnable runnable, long delay, TimeUnit unit) {
        String tag = XorStringCodec._se_v1("").intern();
        if (runnable == null) {
            Logger3.warn(tag, "");
            return null;
        }
        try {
            ensureScheduledPool();
            // The field is read again because another thread rebuilding the pool briefly sets it
            // to null under the lock.
            if (scheduledPool == null) {
                Logger3.warn(tag, "");
                return null;
            }
            // An exception thrown by the task is kept in the returned future and does not reach
            // the thread's uncaught-exception handler.
            return scheduledPool.schedule(runnable, delay, unit);
        } catch (Throwable e) {
            Logger3.error(tag, "" + runnable.getClass().getSimpleName(), e);
            return null;
        }
    }

    public final boolean execute(Runnable runnable) {
        return execute(runnable, TaskPriority.DEFAULT);
    }

    /**
     * Returns true when the task was queued or started, either in the chosen pool or in the
     * fallback pool after a rejection; otherwise returns false.
     */
    public final boolean execute(Runnable runnable, TaskPriority priority) {
        String tag = XorStringCodec._se_v1("").intern();
        if (runnable == null) {
            Logger3.warn(tag, XorStringCodec._se_v1("").intern());
            return false;
        }
        try {
            ThreadPoolExecutor executor;
            // A null priority makes this switch throw NullPointerException, which the Throwable
            // branch logs before returning false. Unlisted values fall to the default pool.
            switch (priority) {
                case DEFAULT:
                    executor = getDefaultPool();
                    break;
                case BACKGROUND:
                    executor = getBackgroundPool();
                    break;
                case IO:
                    executor = getIoPool();
                    break;
                case WORK:
                    executor = getWorkPool();
                    break;
                default:
                    executor = getDefaultPool();
                    break;
            }

            if (executor == null) {
                Logger3.warn(tag, XorStringCodec._se_v1("").intern() + priority);
                return false;
            }

            executor.execute(runnable);
            return true;
        } catch (RejectedExecutionException e) {
            Logger3.warn(tag, XorStringCodec._se_v1("").intern() + runnable.getClass().getSimpleName());
            return false;
        } catch (Throwable e) {
            Logger3.error(tag, XorStringCodec._se_v1("").intern() + runnable.getClass().getSimpleName(), e);
            return false;
        }
    }
}
