/*
 * Repeats a check on a dedicated HandlerThread every interval milliseconds and reports ticks,
 * start, stop and failures to an optional TimerListener. start() and stop() send messages 2 and 3
 * to mainHandler, and handleMainMessage turns those into CheckTask or StopTask runs on
 * workerHandler. performCheck records counts and timing, notifies the listener, and in its finally
 * block calls scheduleNext, which reposts checkRunnable only while running is set.
 */
package cn.jiguang.commons.config;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import apkmanager.stringen.v1.Hd0037a65;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class Watchdog {

	/**
	 * checkCount rises once per check that reaches the try block, lastCheckTime keeps that check's
	 * wall-clock millis, and totalCostTime sums how long each took.
	 */
	final AtomicLong checkCount;
	final AtomicLong lastCheckTime;
	final AtomicLong totalCostTime;
	/**
	 * Rises when the worker is found dead, a check throws, or a listener callback throws inside
	 * handleMainMessage.
	 */
	final AtomicLong errorCount;
	/**
	 * Delay between checks in milliseconds, clamped by the constructor to 30000 through 300000.
	 */
	volatile long interval;
	volatile TimerListener listener;
	/**
	 * True sends listener callbacks as tasks on the shared pool; false sends them as message 4 to
	 * mainHandler for handleMainMessage to decode.
	 */
	volatile boolean dispatchToQueue;
	/**
	 * Set by message 2 and cleared by message 3 or by a failing CheckTask; the check loop ends
	 * once it is false.
	 */
	final AtomicBoolean running;
	/**
	 * Gates the public start and stop calls, so a repeated start() with no stop() in between sends
	 * nothing.
	 */
	private final AtomicBoolean scheduled;
	private final Runnable checkRunnable;

	final Handler mainHandler;
	final HandlerThread workerThread;
	final Handler workerHandler;
	final ThreadPoolManager taskQueue;
	final Runnable startRunnable;
	final Runnable stopRunnable;
	final Runnable pauseRunnable;
	final Runnable resumeRunnable;
	/**
	 * Shared instances, so the value set on one just before queuing can be overwritten by the next
	 * dispatch.
	 */
	final ServiceTask timeTask;
	final ReportTask reportTask;

	public Watchdog() {
		this(30000, false);
	}

	public Watchdog(long intervalMillis, boolean dispatchToQueue) {
		checkCount = new AtomicLong(0);
		lastCheckTime = new AtomicLong(0);
		totalCostTime = new AtomicLong(0);
		errorCount = new AtomicLong(0);

		checkRunnable = new DelayedCheckTask(this);

		String tag = Hd0037a65._se_v1("")
				.intern();

		// Adjust interval if provided value is outside [30000ms, 300000ms]
		if (intervalMillis < 30000) {
			String msg = Hd0037a65._se_v1("")
					.intern();
			Logger3.logWarnQuiet(tag, msg);
			intervalMillis = 30000;
		} else {
			if (intervalMillis > 300000) {
				String msg = Hd0037a65._se_v1("")
						.intern();
				Logger3.logWarnQuiet(tag, msg);
				intervalMillis = 300000L;
			}
		}
		// Example: 10000 becomes 30000, 600000 becomes 300000, and 60000 stays unchanged.
		this.interval = intervalMillis;
		this.dispatchToQueue = dispatchToQueue;
		running = new AtomicBoolean(false);
		scheduled = new AtomicBoolean(false);

		startRunnable = new CheckTask(this);
		stopRunnable = new StopTask(this);
		pauseRunnable = new PauseTask(this);
		resumeRunnable = new ResumeTask(this);
		timeTask = new ServiceTask(this, (byte) 0);
		reportTask = new ReportTask(this, (byte) 0);

		mainHandler = new MainHandler(this, Looper.getMainLooper());
		HandlerThread thread = new HandlerThread(Hd0037a65._se_v1("")
				.intern());
		thread.setPriority(5);
		// The thread must be started before getLooper, which blocks until its looper exists.
		thread.start();
		workerThread = thread;
		workerHandler = new Handler(workerThread.getLooper());
		taskQueue = ThreadPoolManager.getInstance();

		String logMsg = new StringBuilder(Hd0037a65._se_v1("")
				.intern()).append(this.interval)
				.append(Hd0037a65._se_v1("")
						.intern())
				.toString();
		Logger3.logDebug(tag, logMsg);
	}

	/**
	 * Runs one check on the worker thread. Early returns skip scheduleNext and so end the cycle;
	 * past that point, the finally block reschedules even after a failure.
	 */
	static void performCheck(Watchdog owner) {
		String costSuffix = Hd0037a65._se_v1("")
				.intern();
		String costPrefix = Hd0037a65._se_v1("")
				.intern();
		boolean isRunning = owner.running.get();
		String tag = Hd0037a65._se_v1("")
				.intern();
		if (!isRunning) {
			Logger3.logDebug(tag, "");
			return;
		}
		if (!owner.workerThread.isAlive()) {
			String errorMsg = new StringBuilder(Hd0037a65._se_v1("")
					.intern()).append(owner.workerThread.getState())
					.toString();
			Logger3.logErrorQuiet(tag, errorMsg);
			owner.errorCount.incrementAndGet();
			return;
		}
		long start = System.currentTimeMillis();
		try {
			long checkTime = System.currentTimeMillis();
			owner.checkCount.incrementAndGet();
			owner.lastCheckTime.set(checkTime);
			String countMsg = new StringBuilder(Hd0037a65._se_v1("")
					.intern()).append(checkTime)
					.append(Hd0037a65._se_v1("")
							.intern())
					.append(owner.checkCount.get())
					.toString();
			Logger3.logDebug(tag, countMsg);
			if (owner.listener != null) {
				if (owner.dispatchToQueue) {
					owner.timeTask.setDelayMillis(checkTime);
					owner.taskQueue.execute(owner.timeTask);
				} else {
					String dispatchMsg = Hd0037a65._se_v1("")
							.intern();
					Logger3.logDebug(tag, dispatchMsg);
					Message message = owner.mainHandler.obtainMessage(4, new TaskMessage(Hd0037a65._se_v1("")
							.intern(), checkTime));
					message.sendToTarget();
				}
			} else {
				Logger3.logDebug(tag, Hd0037a65._se_v1("")
						.intern());
			}
		} catch (Throwable th) {
			// With a listener set, the failure text is forwarded through reportTask or as message
			// 4, matching dispatchToQueue.
			Logger3.logError(tag, Hd0037a65._se_v1("")
					.intern(), th);
			owner.errorCount.incrementAndGet();
			if (owner.listener != null) {
				String errorMessage = new StringBuilder(Hd0037a65._se_v1("")
						.intern()).append(th.getMessage())
						.toString();
				if (owner.dispatchToQueue) {
					owner.reportTask.setMessage(errorMessage);
					owner.taskQueue.execute(owner.reportTask);
				} else {
					Message message = owner.mainHandler.obtainMessage(4, new TaskMessage(Hd0037a65._se_v1("")
							.intern(), errorMessage));
					message.sendToTarget();
				}
			}
		} finally {
			// Ensure we still report execution cost and schedule next check even if an exception occurs
			long finish = System.currentTimeMillis();
			// Example: starting at 1000 and finishing at 1004 adds 4 ms, and that includes the
			// time spent dispatching to the listener.
			long cost = finish - start;
			owner.totalCostTime.addAndGet(cost);
			String execMsg = new StringBuilder(costPrefix).append(cost)
					.append(costSuffix)
					.toString();
			Logger3.logDebug(tag, execMsg);
			owner.scheduleNext();
		}
	}

	/**
	 * Handles messages by their what code. Code 2 sets running and posts startRunnable, code 3
	 * clears it and posts stopRunnable, and code 4 maps a TaskMessage action to a listener call.
	 */
	static void handleMainMessage(Watchdog owner, Message message) {
		String tag = Hd0037a65._se_v1("")
				.intern();
		try {
			int what = message.what;
			int index = 0;
			Handler handler;
			Runnable task;
			if (what != 2) {
				if (what != 3) {
					if (what == 4 && owner.listener != null) {
						TaskMessage taskMessage = (TaskMessage) message.obj;
						if (taskMessage != null) {
							try {
								String action = taskMessage.action;
								// Map the action name to a listener callback
								switch (action.hashCode()) {
									// hashCode only narrows the choice and equals confirms it. A
									// mismatch or an unknown action sets index -1 and returns
									// without a callback; index 0 gives onTimeout, 1 onStart, 2
									// onStop and 3 onMessage.
									case -1897185151:
										if (action.equals(Hd0037a65._se_v1("")
												.intern())) {
											index = 1;
											break;
										}
										index = -1;
										break;
									case -1884319283:
										if (action.equals(Hd0037a65._se_v1("")
												.intern())) {
											index = 2;
											break;
										}
										index = -1;
										break;
									// A match leaves index at its initial 0, which selects
									// onTimeout.
									case 3552645:
										if (action.equals(Hd0037a65._se_v1("").intern())) {
											break;
										}
										index = -1;
										break;
									case 96784904:
										if (action.equals(Hd0037a65._se_v1("").intern())) {
											index = 3;
											break;
										}
										index = -1;
										break;
									default:
										index = -1;
										break;
								}
								if (index != 0) {
									if (index != 1) {
										if (index != 2) {
											if (index != 3) {
												return;
											}
											owner.listener.onMessage(taskMessage.text);
											return;
										}
										owner.listener.onStop();
									} else {
										owner.listener.onStart();
									}
								} else {
									TimerListener currentListener = owner.listener;
									long time = taskMessage.time;
									currentListener.onTimeout();
								}
							} catch (Throwable th) {
								// A throwing listener is logged and counted rather than propagated
								// out of the handler.
								Logger3.logError(tag, new StringBuilder(Hd0037a65._se_v1("")
										.intern()).append(th.getMessage()).toString(), th);
								owner.errorCount.incrementAndGet();
							}
						}
					}
					return;
				}
				// Only a real running-to-stopped transition posts stopRunnable, so a duplicate
				// message 3 does nothing.
				if (!owner.running.compareAndSet(true, false)) {
					return;
				}
				Logger3.logDebug(tag, Hd0037a65._se_v1("")
						.intern());
				handler = owner.workerHandler;
				task = owner.stopRunnable;
			} else {
				// Only a stopped-to-running transition posts startRunnable, so a second message 2
				// cannot launch a parallel cycle.
				if (!owner.running.compareAndSet(false, true)) {
					return;
				}
				Logger3.logDebug(tag, new StringBuilder(Hd0037a65._se_v1("")
						.intern()).append(owner.interval).append(Hd0037a65._se_v1("").intern()).toString());
				handler = owner.workerHandler;
				task = owner.startRunnable;
			}
			handler.post(task);
		} catch (Throwable th) {
			Logger3.logError(tag, new StringBuilder(Hd0037a65._se_v1("")
					.intern()).append(th.getMessage()).toString(), th);
		}
	}

	public final void setListener(TimerListener listener) {
		this.listener = listener;
	}

	public final void start() {
		if (scheduled.compareAndSet(false, true)) {
			mainHandler.sendEmptyMessage(2);
		}
	}

	public final void stop() {
		if (scheduled.compareAndSet(true, false)) {
			mainHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * When running is false or the worker is dead, nothing is posted and the loop ends.
	 */
	final void scheduleNext() {
		boolean isRunning = running.get();
		String tag = Hd0037a65._se_v1("")
				.intern();
		if ((isRunning) && (workerThread.isAlive())) {
			String logMsg = new StringBuilder(Hd0037a65._se_v1("")
					.intern()).append(interval)
					.append(Hd0037a65._se_v1("")
							.intern())
					.toString();
			Logger3.logDebug(tag, logMsg);
			workerHandler.postDelayed(checkRunnable, interval);
		} else {
			String msg = Hd0037a65._se_v1("")
					.intern();
			Logger3.logDebug(tag, msg);
		}
	}
}
