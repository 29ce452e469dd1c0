/*
 * Process-wide singleton that provides three kinds of executors: a shared main pool, single-thread
 * executors cached by name, and a scheduled executor created on first use. Each thread these pools
 * create logs uncaught exceptions to the file log, tagged with the thread's name. The main pool
 * and the named pools drop rejected tasks, and they log a rejection only when
 * ServiceManager.context is set.
 */
package com.igexin.threadpool;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.ServiceManager;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {
	private ScheduledThreadPoolExecutor scheduledExecutor;
	public final ThreadPoolExecutor mainExecutor;
	private final ConcurrentHashMap<String, ThreadPoolExecutor> executorMap = new ConcurrentHashMap();
	private static String threadNamePrefix = "";

	private ThreadPoolManager() {
		// The core size is 0 and the queue is a SynchronousQueue, so each task needs an idle
		// thread or a new one, up to twice the CPU count. With 4 cores, a ninth concurrent task is
		// rejected. keepAliveSeconds is already 30 here because field initializers run before the
		// constructor body.
		int mainMaxNum = Runtime.getRuntime().availableProcessors() * 2;
		mainExecutor = new ThreadPoolExecutor(0, mainMaxNum, keepAliveSeconds, TimeUnit.SECONDS, new SynchronousQueue(), new ThreadFactory() {
			public final Thread newThread(Runnable r) {
				// The counter suffix gives each main-pool thread a distinct name for the
				// uncaught-exception log.
				final Thread thread = new Thread(r, new StringBuilder(XorStringCodec._se_v1("").intern()).append(threadCounter.getAndIncrement()).toString());
				thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					public final void uncaughtException(Thread t, Throwable e) {
						PushLogger.filelogError(threadNamePrefix + XorStringCodec._se_v1("").intern() + t.getName(), e);
					}});
				return thread;}}, new RejectedExecutionHandler() {
					public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
						if (ServiceManager.context == null) {
							return;
						}
						PushLogger.filelogFormatted(threadNamePrefix + XorStringCodec._se_v1("").intern() + executor.getActiveCount(), new Object[0]);
					}});
	}

	ThreadPoolManager(byte unused) {
		this();
	}

	public static ThreadPoolManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private ThreadPoolExecutor getMainExecutor() {
		return mainExecutor;
	}

	/**
	 * Executors are cached by a key built from the name, and an empty name maps to one shared
	 * default key. Each executor has one thread and an unbounded queue, so its tasks run one at a
	 * time in the order submitted. Its rejection handler therefore fires only after shutdown.
	 */
	public final ThreadPoolExecutor getExecutor(final String threadName) {
		String threadName2;
		if (TextUtils.isEmpty(threadName)) {
			threadName2 = XorStringCodec._se_v1("").intern();
		}
		else {
			threadName2 = XorStringCodec._se_v1("").intern().concat(String.valueOf(threadName));
		}
		if (executorMap.containsKey(threadName2)) {
			return executorMap.get(threadName2);
		}
		else {
			final String threadName3 = threadName2;
			ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public final Thread newThread(Runnable r) {
					Thread thread = new Thread(r, threadName3);
					thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						public final void uncaughtException(Thread t, Throwable e) {
							PushLogger.filelogError(threadNamePrefix + XorStringCodec._se_v1("").intern() + t.getName(), e);
						}});
					return thread;}}, new RejectedExecutionHandler() {
						public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
							if (ServiceManager.context == null) {
								return;
							}
							PushLogger.filelogFormatted(threadNamePrefix + XorStringCodec._se_v1("").intern() + executor.getActiveCount(), new Object[0]);
						}});
			executorMap.put(threadName2, executor);
			return executor;
		}
	}

	/**
	 * Created on the first call and reused afterwards. Every thread it creates has the same name.
	 */
	public final ScheduledThreadPoolExecutor getScheduledExecutor() {
		if (scheduledExecutor == null ) {
			final String threadName = XorStringCodec._se_v1("").intern();
			scheduledExecutor = new ScheduledThreadPoolExecutor(0, new ThreadFactory() {
				@Override
				public final Thread newThread(Runnable r) {
					Thread thread = new Thread(r, threadName);
					thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
						@Override
						public final void uncaughtException(Thread t, Throwable e) {
							PushLogger.filelogError(threadNamePrefix + XorStringCodec._se_v1("").intern() + t.getName(), e);
						}
					});
					return thread;
				}
			});
		}
		return scheduledExecutor;
	}

	private final AtomicInteger threadCounter = new AtomicInteger(0);
	private final AtomicInteger taskCounter = new AtomicInteger(0);

	private int keepAliveSeconds = 30;
	/**
	 * Holder idiom: the JVM creates INSTANCE exactly once, when getInstance first touches this
	 * class.
	 */
	static final class SingletonHolder {
		private static final ThreadPoolManager INSTANCE = new ThreadPoolManager((byte) 0);

		private SingletonHolder() {
		}
	}
}
